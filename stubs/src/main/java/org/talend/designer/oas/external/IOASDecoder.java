// Stand-in for the host's OpenAPI decoder: reads an OpenAPI 3 or Swagger 2 definition and translates it for the REST
// components.
package org.talend.designer.oas.external;

import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.runtime.MultiStatus;

public interface IOASDecoder {

    /** How the last definition read went. */
    enum ETranslationStatus {
        SUCCESS,
        SUCCESS_WITH_WARNINGS,
        ERROR
    }

    /** Reads the definition; isOas3 says whether it is OpenAPI 3 (else Swagger 2). */
    void setOASSourceFile(Path path, boolean isOas3) throws TranslationException;

    ETranslationStatus getTranslationStatus();

    /** The messages of the last read, or null when there were none. */
    MultiStatus getProblems();

    String getName();

    String getDocumentationComment();

    String getEndpoint();

    /** The operations keyed by {@link RestAPIMapping#getId()}, in the definition's order. */
    Map<String, RestAPIMapping> getMappings();

    byte[] getAsOAS3();

    byte[] getAsOASSwagger20();
}
