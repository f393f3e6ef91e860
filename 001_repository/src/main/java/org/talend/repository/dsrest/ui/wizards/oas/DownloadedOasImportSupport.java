/*
 * Static helpers for OAS import wizards: validate turns an OAS file into a Result that wraps a
 * decoder, or returns null. The initialize methods copy a Result into a REST metadata connection
 * and into a properties page. Callers validate first, then pass the non-null Result to
 * initializeConnection and to one of the properties initializers.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.wizard.IWizardContainer;
import org.talend.designer.oas.external.IOASDecoder;
import org.talend.designer.oas.external.TranslationException;
import org.talend.repository.model.APIVersion;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;

final class DownloadedOasImportSupport {

  private DownloadedOasImportSupport() {
    // utility
  }

  /**
   * Returns null for every failure, whether there is no decoder, no status, a status other than
   * the two success values, or a translation, invocation or interruption exception, so callers
   * cannot tell the causes apart.
   */
  static Result validate(Path oasPath, boolean isOas3, IWizardContainer container) {
    try {
      final IOASDecoder decoder = OasValidator.getInstance().getOASManager(oasPath, isOas3, container);
      if (decoder == null || decoder.getTranslationStatus() == null) {
        return null;
      }
      switch (decoder.getTranslationStatus()) {
        case SUCCESS:
        case SUCCESS_WITH_WARNINGS:
          return new Result(decoder, fileName(oasPath));
        default:
          return null;
      }
    } catch (TranslationException | InvocationTargetException | InterruptedException e) {
      return null;
    }
  }

  static void initializeConnection(DataServiceRESTMetadataFileConnection connection, Result result,
      boolean isOas3, ESourceType sourceType, String apiId) {
    // The content format and the recorded version both follow isOas3, so they always agree.
    byte[] content = isOas3 ? result.decoder.getAsOAS3() : result.decoder.getAsOASSwagger20();
    connection.setFileContent(content);
    connection.setVersion(isOas3 ? APIVersion.OAS_3.getApiVersion() : APIVersion.OAS_SWAGGER_2.getApiVersion());
    connection.setSourceType(sourceType.getSourceType());
    connection.setIdentifier(apiId);
  }

  static void initializeProperties(WizardPageOasProperties propertiesPage, boolean creation, Result result,
      String suggestedName, String documentationSuffix) {
    initializeProperties(propertiesPage, creation, result, suggestedName, documentationSuffix, false);
  }

  /**
   * Picks which name wins: with preferSuggestedName the suggested name is used unless blank,
   * otherwise the decoder's name is used unless blank. The chosen name fills both name fields, and
   * the documentation gets the suffix appended.
   */
  static void initializeProperties(WizardPageOasProperties propertiesPage, boolean creation, Result result,
      String suggestedName, String documentationSuffix, boolean preferSuggestedName) {
    if (propertiesPage == null) {
      return;
    }
    final String name = preferSuggestedName
        ? StringUtils.defaultIfBlank(suggestedName, result.getName())
        : StringUtils.defaultIfBlank(result.getName(), suggestedName);
    propertiesPage.updateProperties(creation, name, name, result.getDocumentation(documentationSuffix));
  }

  static void initializeCatalogProperties(WizardPageOasProperties propertiesPage, boolean creation, Result result,
      String suggestedName, String fallbackDescription) {
    if (propertiesPage == null) {
      return;
    }
    // For catalog imports the suggested name wins over the decoder's name, and the decoder's
    // description wins over the fallback.
    final String name = StringUtils.defaultIfBlank(suggestedName, result.getName());
    final String description = StringUtils.defaultIfBlank(result.getDescription(), fallbackDescription);
    propertiesPage.updateProperties(creation, name, name, description);
  }

  private static String fileName(Path oasPath) {
    final File file = oasPath.toFile();
    final String fileName = file.getName();
    final int extension = fileName.lastIndexOf('.');
    // Strips only the last extension, and only when the dot is not the first character:
    // "spec.yaml" gives "spec", "a.b.json" gives "a.b", and ".hidden" stays whole.
    return extension > 0 ? fileName.substring(0, extension) : fileName;
  }

  static final class Result {

    private final IOASDecoder decoder;

    /**
     * The OAS file name without its extension, used when the decoder reports a blank API name.
     */
    private final String fallbackName;

    private Result(IOASDecoder decoder, String fallbackName) {
      this.decoder = decoder;
      this.fallbackName = fallbackName;
    }

    String getName() {
      return StringUtils.defaultIfBlank(decoder.getName(), fallbackName);
    }

    String getDescription() {
      return StringUtils.defaultString(decoder.getDocumentationComment());
    }

    String getDocumentation(String suffix) {
      final String documentation = getDescription();
      if (StringUtils.isBlank(suffix)) {
        return documentation;
      }
      // Joins the description and the suffix with a blank line, or returns the suffix alone when
      // there is no description.
      return StringUtils.isBlank(documentation) ? suffix : documentation + "\n\n" + suffix; //$NON-NLS-1$
    }
  }
}
