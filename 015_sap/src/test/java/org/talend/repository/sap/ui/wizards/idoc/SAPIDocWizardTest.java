/*
 * Drives the IDoc edit wizard against a repository project that is created fresh in a temporary
 * workspace for each test. storeConnection builds and stores a connection item holding two IDoc
 * units: ORDERS, with program id, gateway, XML output and file set, and INVOICE, with only a name.
 * openEdit opens the wizard on ORDERS in a dialog on the shared shell, and field reaches the
 * wizard's text boxes by position. The tests check that finishing writes the edits into the stored
 * item, that cancelling restores the unit's values, and that a taken or empty name or read-only
 * mode blocks finishing.
 */
package org.talend.repository.sap.ui.wizards.idoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.general.Project;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPIDocUnit;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.sap.SAPTestSystem;
import org.talend.repository.sap.SAPUi;

import host.Launcher;
import host.Workspace;

class SAPIDocWizardTest {

    /**
     * JUnit creates a new empty directory for each test and it becomes the workspace root, so
     * every test starts from an empty repository.
     */
    @TempDir
    Path workspace;

    /**
     * JUnit creates one instance per test method, so each test gets its own shell. dispose
     * disposes it, and with it the wizard dialog opened on it as parent.
     */
    private final Shell shell = SAPUi.shell();

    /**
     * This singleton is shared by all tests; storeConnection points its repository context at the
     * new project each time.
     */
    private final ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

    private SAPConnectionItem item;

    /**
     * The unit under edit; the tests read it directly to see what the wizard wrote into it.
     */
    private SAPIDocUnit orders;

    @BeforeEach
    void storeConnection() throws Exception {
        // The host is started first, and the workspace root is set to the temporary directory
        // before any project is created in it.
        Launcher.start();
        Workspace.setRoot(workspace.toFile());
        factory.getRepositoryContext().setUser(null);
        Project project = new Project("SapIDocs"); //$NON-NLS-1$
        factory.createProject(project);
        factory.getRepositoryContext().setProject(project);
        item = PropertiesFactory.eINSTANCE.createSAPConnectionItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        // The id taken from the factory is what finishingSavesTheEditedIDoc later uses to load the
        // last stored version.
        property.setId(factory.getNextId());
        property.setLabel("erp"); //$NON-NLS-1$
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        SAPConnection connection = SAPTestSystem.connection();
        // Every field of ORDERS is set, so the cancel test can check that each one is restored.
        orders = idoc(connection, "ORDERS"); //$NON-NLS-1$
        orders.setProgramId("ZPRG_ORDERS"); //$NON-NLS-1$
        orders.setGatewayService("sapgw00"); //$NON-NLS-1$
        orders.setUseXmlOutput(true);
        orders.setXmlFile("/tmp/orders.xml"); //$NON-NLS-1$
        // INVOICE exists only as a second name in the same connection, so renaming ORDERS to it is
        // a clash.
        idoc(connection, "INVOICE"); //$NON-NLS-1$
        item.setConnection(connection);
        // The item is stored at the project root (empty path); the finish test reads this stored
        // copy back.
        factory.create(project, item, org.eclipse.core.runtime.Path.EMPTY);
    }

    /**
     * The unit's name and label are both the given text, and units are appended in call order, so
     * ORDERS is index 0 and INVOICE index 1.
     */
    private static SAPIDocUnit idoc(SAPConnection connection, String name) {
        SAPIDocUnit unit = ConnectionFactory.eINSTANCE.createSAPIDocUnit();
        unit.setName(name);
        unit.setLabel(name);
        connection.getIDocs().add(unit);
        return unit;
    }

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    private SAPIDocWizard openEdit(boolean forceReadOnly) {
        // dialog.create() builds the shell and the page controls without opening the dialog, so
        // the text fields can be read and set at once.
        SAPIDocWizard wizard = new SAPIDocWizard(null, null, false, item, orders, new String[0], forceReadOnly);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.create();
        return wizard;
    }

    private Text field(SAPIDocWizard wizard, int index) {
        // Text boxes of the first page, in the order SAPUi.find counts them. The values in the
        // tests show that 0 is the name, 1 the program id, 2 the gateway service and 3 the XML
        // file.
        return SAPUi.find((org.eclipse.swt.widgets.Composite) wizard.getPages()[0].getControl(), Text.class, index);
    }

    /** The job: edit an IDoc of the connection and finish: the connection item is saved with it. */
    @Test
    void finishingSavesTheEditedIDoc() throws Exception {
        SAPIDocWizard wizard = openEdit(false);
        // Confirms the field was filled from the unit before any edit is made.
        assertEquals("ZPRG_ORDERS", field(wizard, 1).getText()); //$NON-NLS-1$
        field(wizard, 0).setText("ORDERS05"); //$NON-NLS-1$
        field(wizard, 2).setText("sapgw01"); //$NON-NLS-1$
        assertTrue(wizard.getPages()[0].isPageComplete());
        assertTrue(wizard.performFinish());

        // Resources are unloaded before reading back, so the assertions look at what the
        // repository holds and not at the edited objects in memory.
        factory.unloadResources();
        SAPConnection saved = (SAPConnection) ((SAPConnectionItem) factory.getLastVersion(item.getProperty().getId())
                .getProperty().getItem()).getConnection();
        // Index 0 is ORDERS, the first unit added, now carrying the new name and gateway.
        assertEquals("ORDERS05", saved.getIDocs().get(0).getName()); //$NON-NLS-1$
        assertEquals("sapgw01", saved.getIDocs().get(0).getGatewayService()); //$NON-NLS-1$
    }

    @Test
    void cancellingPutsTheEditedValuesBack() {
        SAPIDocWizard wizard = openEdit(false);
        field(wizard, 0).setText("RENAMED"); //$NON-NLS-1$
        field(wizard, 1).setText("ZOTHER"); //$NON-NLS-1$
        field(wizard, 3).setText("/tmp/other.xml"); //$NON-NLS-1$
        // The wizard writes into the unit as each field changes, so the model already shows the
        // edit before cancel.
        assertEquals("ZOTHER", orders.getProgramId()); //$NON-NLS-1$
        // Cancel returns true and restores name, label, program id and XML file to their values
        // from before the edits.
        assertTrue(wizard.performCancel());
        assertEquals("ORDERS", orders.getLabel()); //$NON-NLS-1$
        assertEquals("ORDERS", orders.getName()); //$NON-NLS-1$
        assertEquals("ZPRG_ORDERS", orders.getProgramId()); //$NON-NLS-1$
        assertEquals("/tmp/orders.xml", orders.getXmlFile()); //$NON-NLS-1$
    }

    @Test
    void theNameMustBeSetAndFreeAndAReadOnlyIDocCannotFinish() {
        SAPIDocWizard wizard = openEdit(false);
        // INVOICE is the other unit's name, so the page is incomplete and its error message names
        // the clash.
        field(wizard, 0).setText("INVOICE"); //$NON-NLS-1$
        assertFalse(wizard.getPages()[0].isPageComplete());
        assertTrue(wizard.getPages()[0].getErrorMessage().contains("INVOICE")); //$NON-NLS-1$
        // An empty name also leaves the page incomplete, and performFinish returns false.
        field(wizard, 0).setText(""); //$NON-NLS-1$
        assertFalse(wizard.getPages()[0].isPageComplete());
        assertFalse(wizard.performFinish());
        // Cancel puts ORDERS back before the read-only wizard is opened on the same unit.
        wizard.performCancel();

        // With forceReadOnly true, the page is incomplete and the name field is not editable, even
        // though ORDERS is a valid, free name.
        SAPIDocWizard readOnly = openEdit(true);
        assertFalse(readOnly.getPages()[0].isPageComplete());
        assertFalse(field(readOnly, 0).getEditable());
    }
}
