/*
 * Drives the Catalog import against a Catalog service backed by a temporary folder. Before each
 * test, a publication with id pub-1 is written there as a properties file and a YAML contract. The
 * folder is then handed over through a system property, and a shell is opened; both are undone
 * after each test. The first test walks the import wizard's first page and checks how the chosen
 * publication fills the connection, its properties and its destination. The second test stores a
 * contract and records its integrity data twice. It then checks the sidecar file, the git
 * attributes file, resolution by repository id, and the failure once the stored contract is
 * altered.
 */
package org.talend.repository.dsrest.catalog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.apidesigner.service.FolderAPIDesignerService;
import org.talend.apifirst.core.contract.CatalogContractIntegrityException;
import org.talend.core.model.components.BasicComponent;
import org.talend.designer.core.apifirst.ApiContractNodeResolver;
import org.talend.designer.core.apifirst.ApiContractRepositoryContent;
import org.talend.designer.core.apifirst.ApiContractRepositoryResolverRegistry;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.dsrest.DsRestFixture;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.dsrest.util.FileUtils;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.api.APIDesignerServiceDelegate;
import org.talend.repository.model.api.CatalogProperties;
import org.talend.repository.model.api.CatalogPublication;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;
import org.talend.repository.dsrest.ui.wizards.oas.CatalogApiImportWizard;

/** An API imported from a Catalog publication, its stored contract and the checks made on it. */
class CatalogImportTest {


    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards; publish points the
     * folder-backed service at it.
     */
    @TempDir
    Path catalogService;

    /**
     * Parent shell for the wizard dialog, created per test in publish and disposed in close.
     */
    private Shell shell;

    @BeforeEach
    void publish() throws Exception {
        DsRestFixture.logon();
        Path catalog = Files.createDirectories(catalogService.resolve("catalog")); //$NON-NLS-1$
        // The version value has spaces around it, and the first test expects the name Orders_2.1,
        // so the spaces are trimmed when the name is built from name and version.
        Files.writeString(catalog.resolve("pub-1.properties"), "spaceId=s1\nspace=Sales\nname=Orders\nversion= 2.1 \n" //$NON-NLS-1$ //$NON-NLS-2$
                + "publicationDate=2024-05-01T10:15:30\npublicationComment=First release\npublisher=ann\n" //$NON-NLS-1$
                + "versionId=v7\napiId=orders-api\nprojectId=p3\n"); //$NON-NLS-1$
        Files.writeString(catalog.resolve("pub-1.yaml"), DsRestFixture.PETS); //$NON-NLS-1$
        // The publication is looked up through this property, so it must be set before the
        // delegate is asked for pub-1. close clears it so later tests do not see this folder.
        System.setProperty(FolderAPIDesignerService.FOLDER_SETTING, catalogService.toString());
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        System.clearProperty(FolderAPIDesignerService.FOLDER_SETTING);
        shell.dispose();
    }

    @Test
    void thePublicationChosenOnTheFirstPageFillsTheConnectionAndItsProperties() {
        CatalogPublication listed = APIDesignerServiceDelegate.getInstance().getCatalogPublication("pub-1", null); //$NON-NLS-1$
        // The wizard gets the single listed publication and a destination of the storage root plus
        // team. The test later expects that destination unchanged on the properties page.
        CatalogApiImportWizard wizard = new CatalogApiImportWizard(null, DsRestFixture.rootNode(), new String[0],
                List.of(listed), CatalogFolderSupport.getStorageRootPath().append("team")); //$NON-NLS-1$
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // A non-blocking open returns at once, so the test can drive the pages itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        Table table = DsRestFixture.find(wizard.getPages()[0].getControl(), Table.class).get(0);
        // Setting the selection in code raises no SWT event, so a Selection event carrying the
        // item is sent by hand to make the page react as it would to a click.
        table.setSelection(0);
        Event select = new Event();
        select.item = table.getItem(0);
        table.notifyListeners(SWT.Selection, select);
        DsRestFixture.click(DsRestFixture.button(dialog.getShell(), IDialogConstants.NEXT_LABEL));

        // After Next, the properties page is current and its fields come from the publication. The
        // name is the publication name plus the trimmed version, the connection takes the Catalog
        // source type and the API id as identifier, and the publication and project ids are kept
        // as additional properties.
        assertSame(wizard.getPageOasProperties(), dialog.getCurrentPage());
        assertEquals("Orders_2.1", wizard.getPageOasProperties().getNameText().getText()); //$NON-NLS-1$
        assertEquals(ESourceType.QLIK_CATALOG.getSourceType(), wizard.getConnection().getSourceType());
        assertEquals("orders-api", wizard.getConnection().getIdentifier()); //$NON-NLS-1$
        assertEquals("pub-1", wizard.getConnectionProperty().getAdditionalProperties().get(CatalogProperties.PUBLICATION_ID)); //$NON-NLS-1$
        assertEquals("p3", wizard.getConnectionProperty().getAdditionalProperties().get(CatalogProperties.PROJECT_ID)); //$NON-NLS-1$
        assertEquals("__qlik_catalog__/team", wizard.getPageOasProperties().getDestinationPath().toString()); //$NON-NLS-1$
        assertTrue(wizard.canFinish());
    }

    @Test
    void theStoredContractGetsItsSidecarAndGitRuleAndIsVerifiedOnResolution() throws Exception {
        // Called twice so that the test covers a second call on an existing storage root; the root
        // still carries the storage label afterwards.
        CatalogFolderSupport.ensureStorageRoot();
        CatalogFolderSupport.ensureStorageRoot();
        assertEquals("__qlik_catalog__", CatalogFolderSupport.getStorageRoot( //$NON-NLS-1$
                org.talend.repository.ProjectManager.getInstance().getCurrentProject()).getProperty().getLabel());
        DataServiceRESTMetadataFileConnectionItem item = DsRestFixture.store("orders", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.QLIK_CATALOG, CatalogFolderSupport.getStorageRootPath());
        CatalogPublication publication = APIDesignerServiceDelegate.getInstance().getCatalogPublication("pub-1", null); //$NON-NLS-1$
        // Stored twice on purpose. The checks below expect the same result as after one call, for
        // example an attributes file holding exactly one rule line.
        CatalogContractIntegritySupport.storeImportedContract(item, publication, new NullProgressMonitor());
        CatalogContractIntegritySupport.storeImportedContract(item, publication, new NullProgressMonitor());

        IFile contract = FileUtils.getProjectFile(item);
        // The sidecar sits beside the contract and is named after the item name and version,
        // orders_0.1, with the .catalog.metadata.json suffix.
        IFile sidecar = contract.getParent().getFile(new org.eclipse.core.runtime.Path("orders_0.1.catalog.metadata.json")); //$NON-NLS-1$
        assertTrue(sidecar.exists(), sidecar.toString());
        // The git rule file lives in the storage root folder inside the project's REST definitions
        // folder, and the test expects it to mark JSON files as binary.
        IFile attributes = contract.getProject().getFile(new org.eclipse.core.runtime.Path(
                RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.getFolder()).append("__qlik_catalog__/.gitattributes")); //$NON-NLS-1$
        assertEquals("*.json binary\n", new String(attributes.getContents(true).readAllBytes(), StandardCharsets.UTF_8)); //$NON-NLS-1$

        // A bare tAPIContract node that only carries the repository id of the stored item, which
        // the registry uses to find the contract.
        BasicComponent withRepository = new BasicComponent("tAPIContract", "DI"); //$NON-NLS-1$ //$NON-NLS-2$
        withRepository.addParameter(ApiContractNodeResolver.REPOSITORY_ID_PARAMETER, item.getProperty().getId());
        Node contractNode = new Node(withRepository, new Process(null));
        ApiContractRepositoryContent content = ApiContractRepositoryResolverRegistry.resolve(contractNode);
        // Resolution returns the stored bytes unchanged while they still match what was recorded
        // at import.
        assertArrayEquals(DsRestFixture.PETS.getBytes(StandardCharsets.UTF_8), content.getContent());

        // Overwriting the contract file directly makes its content differ from the recorded data.
        // The next resolution is therefore expected to throw the integrity exception instead of
        // returning content.
        contract.setContents(new ByteArrayInputStream("openapi: 3.0.1\n".getBytes(StandardCharsets.UTF_8)), true, false, //$NON-NLS-1$
                new NullProgressMonitor());
        assertThrows(CatalogContractIntegrityException.class, () -> ApiContractRepositoryResolverRegistry.resolve(contractNode));
    }
}
