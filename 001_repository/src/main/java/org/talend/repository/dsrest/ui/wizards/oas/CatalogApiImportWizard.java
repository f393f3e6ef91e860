/*
 * Runs a two-page wizard that imports a catalog publication as REST metadata: the user picks a
 * publication, then edits the properties of the item built from its contract. Moving forward from
 * the selection page calls loadSelectedContract. That call fetches the publication details and
 * contract, converts the contract to a temporary OAS file, validates it, and fills both the
 * connection and the properties page; if any step fails, the page change is vetoed. The fields
 * catalogImportReady, selectedPublication and importedPublication record what was loaded, so
 * canFinish can reject a stale selection. On finish the storage root is ensured, the parent saves
 * the item, and createAdditionalReferenceResources stores the imported contract.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.repository.dsrest.catalog.CatalogContractIntegritySupport;
import org.talend.repository.dsrest.catalog.CatalogFolderSupport;
import org.talend.repository.dsrest.i18n.Messages;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.api.APIDesignerServiceDelegate;
import org.talend.repository.model.api.CatalogContract;
import org.talend.repository.model.api.CatalogProperties;
import org.talend.repository.model.api.CatalogPublication;
import org.talend.repository.model.api.exceptions.APIDesignerException;
import org.talend.repository.model.api.exceptions.LicenceException;
import org.talend.repository.model.api.exceptions.MissingCloudConfigurationException;
import org.talend.repository.model.api.exceptions.NetworkException;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;

public class CatalogApiImportWizard extends WizardOasSimpleFileAndList {

  private final List<CatalogPublication> publications;

  private CatalogPublicationSelectionPage selectionPage;

  private WizardPageOasProperties propertiesPage;

  /**
   * Full details of the last successfully loaded publication; null before any load and after any
   * failure, and createAdditionalReferenceResources requires it.
   */
  private CatalogPublication importedPublication;

  /**
   * The list entry that was selected when the last load succeeded; it is compared by identity with
   * the current selection to detect a change.
   */
  private CatalogPublication selectedPublication;

  /**
   * Temporary OAS file converted from the contract; deleteCatalogOasPath deletes it and resets
   * this field to null.
   */
  private Path catalogOasPath;

  /**
   * True only between a successful loadSelectedContract and the next reload attempt or failure.
   */
  private boolean catalogImportReady;

  private final IPath catalogDestinationPath;

  public CatalogApiImportWizard(IWorkbench workbench, RepositoryNode node, String[] existingNames,
      List<CatalogPublication> publications, IPath catalogDestinationPath) {
    super(workbench, true, node, existingNames, EWizardMode.CREATION);
    this.publications = publications;
    this.catalogDestinationPath = catalogDestinationPath;
  }

  @Override
  public void addPages() {
    setWindowTitle(Messages.CatalogPublicationDialog_title);
    selectionPage = new CatalogPublicationSelectionPage(publications);
    // The anonymous subclass pins getDestinationPath to the catalog destination, while the
    // constructor only receives the visible form of that path.
    propertiesPage = new WizardPageOasProperties(getConnectionProperty(),
        CatalogFolderSupport.toVisiblePath(this.catalogDestinationPath),
        RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST, !isRepositoryObjectEditable(), false) {

      @Override
      public IPath getDestinationPath() {
        return CatalogApiImportWizard.this.catalogDestinationPath;
      }
    };
    propertiesPage.setTitle(Messages.WizardPageCatalogProperties_title);
    propertiesPage.setDescription(Messages.WizardPageCatalogProperties_description);
    // Starts incomplete so that canFinish, which checks isPageComplete, stays false before any
    // contract is loaded.
    propertiesPage.setPageComplete(false);
    setPageOasProperties(propertiesPage);

    addPage(selectionPage);
    addPage(propertiesPage);

    // The listener is registered only for a WizardDialog container; in any other container the
    // forward move loads nothing, so catalogImportReady and canFinish stay false.
    if (getContainer() instanceof WizardDialog) {
      ((WizardDialog) getContainer()).addPageChangingListener(new IPageChangingListener() {

        @Override
        public void handlePageChanging(PageChangingEvent event) {
          // Only the forward move from selection to properties triggers a load; going back is
          // never blocked. Setting doit to false keeps the wizard on the selection page, where the
          // error message is shown.
          if (event.getCurrentPage() == selectionPage && event.getTargetPage() == propertiesPage) {
            event.doit = loadSelectedContract();
          }
        }
      });
    }
  }

  /**
   * Returns true once the selected publication's contract is loaded into the connection and
   * properties page. With nothing selected it returns false without showing a message.
   */
  private boolean loadSelectedContract() {
    final CatalogPublication publication = selectionPage.getSelectedPublication();
    if (publication == null) {
      return false;
    }
    // Coming back with the same already-loaded entry skips the remote calls, so going back and
    // forward again neither refetches nor reinitializes the properties page.
    if (catalogImportReady && publication == selectedPublication) {
      return true;
    }

    // State is cleared before the remote calls, so a failure part way through leaves nothing
    // marked ready and the previous temporary file is already deleted.
    catalogImportReady = false;
    importedPublication = null;
    selectedPublication = null;
    selectionPage.setErrorMessage(null);
    deleteCatalogOasPath();

    try {
      final CatalogPublication publicationDetails = APIDesignerServiceDelegate.getInstance()
          .getCatalogPublication(publication.getPublicationId(), getContainer());

      // The details must exist and carry the same publication id as the list entry; otherwise the
      // APIDesignerException handler reports the validation error.
      if (publicationDetails == null
          || !Objects.equals(publication.getPublicationId(), publicationDetails.getPublicationId())) {
        throw new APIDesignerException("The selected Qlik Catalog publication details cannot be resolved");
      }

      final CatalogContract contract = APIDesignerServiceDelegate.getInstance()
          .getCatalogContract(publication.getPublicationId(), getContainer());
      catalogOasPath = APIDesignerServiceDelegate.getInstance().convertCatalogContract(contract);
      // Validated as OAS 3; a null result means the decoder rejected the file or could not run.
      final DownloadedOasImportSupport.Result importResult = DownloadedOasImportSupport.validate(catalogOasPath, true,
          getContainer());
      // This path raises no exception, so the failure is handled inline and nothing is logged.
      if (importResult == null) {
        deleteCatalogOasPath();
        selectionPage.setErrorMessage(Messages.WizardError_API_validation_error);
        return false;
      }

      // The API id from the details wins, and the contract's id is used only when that one is
      // blank.
      final String apiId = StringUtils.defaultIfBlank(publicationDetails.getApiId(), contract.getApiId());
      DownloadedOasImportSupport.initializeConnection(getConnection(), importResult, true,
          ESourceType.QLIK_CATALOG, apiId);
      CatalogProperties.store(getConnectionProperty(), publicationDetails, contract);
      // The suggested name carries the version, for example "Orders" with version "2.0" gives
      // "Orders_2.0"; the publication comment becomes the description only if the OAS document has
      // none.
      DownloadedOasImportSupport.initializeCatalogProperties(propertiesPage, true, importResult,
          appendVersion(publicationDetails.getName(), publicationDetails.getVersion()),
          publicationDetails.getPublicationComment());

      // Recorded last, so these fields change only after every step above has succeeded.
      selectedPublication = publication;
      importedPublication = publicationDetails;
      catalogImportReady = true;
      return true;
    } catch (LicenceException e) {
      return fail(Messages.WizardError_license_problem, e);
    } catch (NetworkException e) {
      return fail(Messages.WizardError_network_issue, e);
    } catch (MissingCloudConfigurationException e) {
      return fail(Messages.WizardError_cloud_conf_missing, e);
    } catch (APIDesignerException e) {
      return fail(Messages.WizardError_API_validation_error, e);
    }
  }

  /**
   * Returns name unchanged when either part is blank; otherwise it appends an underscore and the
   * trimmed version, so ("Orders", " 2.0 ") gives "Orders_2.0" while the name itself is not
   * trimmed.
   */
  private static String appendVersion(String name, String version) {
    if (StringUtils.isBlank(name) || StringUtils.isBlank(version)) {
      return name;
    }
    return name + "_" + version.trim();
  }

  /**
   * Resets the load state the same way loadSelectedContract does at its start, shows the message,
   * logs the exception, and returns false so callers can return its result directly.
   */
  private boolean fail(String message, Exception exception) {
    catalogImportReady = false;
    importedPublication = null;
    selectedPublication = null;
    deleteCatalogOasPath();
    selectionPage.setErrorMessage(message);
    ExceptionHandler.process(exception);
    return false;
  }

  @Override
  public boolean canFinish() {
    // Finishing requires the properties page to be current and complete, with a loaded contract
    // whose list entry is still the selected one.
    if (getContainer() != null && getContainer().getCurrentPage() == propertiesPage && catalogImportReady
        && selectionPage != null && selectionPage.getSelectedPublication() == selectedPublication
        && propertiesPage != null && propertiesPage.isPageComplete()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean performFinish() {
    try {
      // The storage root must exist before the parent saves; a PersistenceException keeps the
      // wizard open with an error on the properties page.
      CatalogFolderSupport.ensureStorageRoot();
      return super.performFinish();
    } catch (PersistenceException e) {
      propertiesPage.setErrorMessage(Messages.CatalogFolder_error);
      ExceptionHandler.process(e);
      return false;
    }
  }

  @Override
  protected void createAdditionalReferenceResources(IProgressMonitor monitor) throws CoreException {
    // Blocks creation of the additional resources when finish is reached without a successful
    // load.
    if (importedPublication == null) {
      throw new CoreException(
          new Status(IStatus.ERROR, "org.talend.repository.dsrest", "The selected Qlik Catalog contract was not loaded")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    CatalogContractIntegritySupport.storeImportedContract((DataServiceRESTMetadataFileConnectionItem) getConnectionItem(),
        importedPublication, monitor);
  }

  @Override
  public void deleteTempFiles() {
    // Extends the parent's cleanup with the temporary file converted from the catalog contract.
    super.deleteTempFiles();
    deleteCatalogOasPath();
  }

  private void deleteCatalogOasPath() {
    // The field is cleared before deleting, so a failed delete is only logged and is not retried
    // on the same path.
    final Path path = catalogOasPath;
    catalogOasPath = null;
    if (path != null) {
      try {
        Files.deleteIfExists(path);
      } catch (IOException e) {
        ExceptionHandler.process(e);
      }
    }
  }
}
