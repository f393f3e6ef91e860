/*
 * Creates a KINESIS configuration through the wizard against a local Kinesis server started for
 * each test. It drives the name page and the connection page, and runs the Check button with a
 * wrong secret and then the right one. It finishes, reads the stored item back from the
 * repository, and then checks drop values and a write-back through the drag-and-drop handlers. The
 * aws.region system property is set before logon and cleared after each test, so it does not leak
 * into other tests.
 */
package org.talend.repository.bigdataconfigurations.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.DragAndDropHandlers;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.ProjectManager;
import org.talend.repository.bigdataconfigurations.BigdataFixture;
import org.talend.repository.bigdataconfigurations.ui.node.BigdataConfigurationsRepositoryNodeType;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnectionItem;

import host.kinesis.KinesisServer;

/**
 * A Kinesis configuration made through the wizard and its form, as the create action opens them, checked against the
 * Kinesis stand-in and dropped on a job.
 */
class KinesisConfigurationWizardTest {

    /**
     * The server accepts only the key pair and stream added in setup; its endpoint is typed into
     * the form.
     */
    private KinesisServer kinesis;

    private Shell shell;

    @BeforeEach
    void start() throws Exception {
        kinesis = KinesisServer.start();
        kinesis.addAccessKey("AKIDLOCAL", "s3cret"); //$NON-NLS-1$ //$NON-NLS-2$
        kinesis.createStream("orders"); //$NON-NLS-1$
        // the region the SDK signs for, when the endpoint does not name one
        System.setProperty("aws.region", "us-east-1"); //$NON-NLS-1$ //$NON-NLS-2$
        BigdataFixture.logon();
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        shell.dispose();
        kinesis.close();
        System.clearProperty("aws.region"); //$NON-NLS-1$
    }

    @Test
    void aKinesisConfigurationIsMadeCheckedStoredAndDroppedOnAJob() throws Exception {
        // Built on the repository root node, as for a new item. The connection type must be set
        // before the dialog is created so that the Kinesis form is the one built.
        BigdataConfigurationsWizard wizard = new BigdataConfigurationsWizard(null, true, BigdataFixture.rootNode(), new String[0]);
        // as the create action does before it opens the dialog
        ((BigdataConfigurationsConnection) wizard.getConnectionItem().getConnection()).setType("KINESIS"); //$NON-NLS-1$
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.create();
        IWizardPage[] pages = wizard.getPages();
        BigdataFixture.find(pages[0].getControl(), Text.class).get(0).setText("stream_source"); //$NON-NLS-1$
        WizardPage connectionPage = (WizardPage) pages[1];
        // The connection page stays incomplete while its fields are empty.
        assertFalse(connectionPage.isPageComplete());

        List<Text> fields = BigdataFixture.find(connectionPage.getControl(), Text.class);
        // Fields in lookup order: access key ID, secret, endpoint.
        fields.get(0).setText("AKIDLOCAL"); //$NON-NLS-1$
        fields.get(1).setText("wrong"); //$NON-NLS-1$
        fields.get(2).setText(kinesis.getEndpoint());
        // The page is complete even with a wrong secret: completeness only needs the fields
        // filled, and the credentials are verified only by Check.
        assertTrue(connectionPage.isPageComplete());
        BigdataFixture.click(BigdataFixture.button(connectionPage.getControl(), "Check")); //$NON-NLS-1$
        // The server refuses the wrong secret, so the page shows an error that starts with "Cannot
        // connect".
        assertTrue(connectionPage.getErrorMessage().startsWith("Cannot connect")); //$NON-NLS-1$

        fields.get(1).setText("s3cret"); //$NON-NLS-1$
        BigdataFixture.click(BigdataFixture.button(connectionPage.getControl(), "Check")); //$NON-NLS-1$
        // A successful check clears the error and puts the success text in the normal message.
        assertNull(connectionPage.getErrorMessage());
        assertEquals("Connection successful.", connectionPage.getMessage()); //$NON-NLS-1$
        assertTrue(wizard.performFinish());

        // Exactly one configuration is expected in the repository, labelled with the name typed on
        // the first page.
        List<IRepositoryViewObject> stored = ProxyRepositoryFactory.getInstance().getAll(
                ProjectManager.getInstance().getCurrentProject(),
                BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS);
        assertEquals(List.of("stream_source"), stored.stream().map(IRepositoryViewObject::getLabel).collect(Collectors.toList())); //$NON-NLS-1$
        BigdataConfigurationsConnectionItem item = (BigdataConfigurationsConnectionItem) stored.get(0).getProperty().getItem();
        BigdataConfigurationsConnection connection = (BigdataConfigurationsConnection) item.getConnection();
        assertEquals("KINESIS", connection.getType()); //$NON-NLS-1$
        // INHERIT_CREDENTIALS was never touched in the form, but it is expected to be stored
        // explicitly as "false".
        assertEquals("false", connection.getAttributes().get("INHERIT_CREDENTIALS")); //$NON-NLS-1$ //$NON-NLS-2$

        // Both components are registered, but only the Kinesis one is expected for a KINESIS
        // connection.
        for (String name : new String[] { "tKinesisConfiguration", "tGSConfiguration" }) { //$NON-NLS-1$ //$NON-NLS-2$
            ComponentsFactoryProvider.getInstance().register(new BasicComponent(name, "DI")); //$NON-NLS-1$
        }
        assertEquals(List.of("tKinesisConfiguration"), DragAndDropHandlers.getComponents(item, null, //$NON-NLS-1$
                BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS).stream()
                .map(IComponent::getName).collect(Collectors.toList()));
        Node node = new Node(new BasicComponent("tKinesisConfiguration", "DI"), new Process(null)); //$NON-NLS-1$ //$NON-NLS-2$
        // String attributes are read back quoted, while the credentials flag on the next lines
        // comes back unquoted as "false".
        assertEquals("\"" + kinesis.getEndpoint() + "\"", DragAndDropHandlers.getComponentValue(connection, "ENDPOINT_URL", null, node)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals("\"AKIDLOCAL\"", DragAndDropHandlers.getComponentValue(connection, "ACCESS_KEY_ID", null, node)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("\"s3cret\"", DragAndDropHandlers.getComponentValue(connection, "SECRET_ACCESS_KEY", null, node)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("false", DragAndDropHandlers.getComponentValue(connection, "INHERIT_CREDENTIALS", null, node)); //$NON-NLS-1$ //$NON-NLS-2$

        // and back from the node's parameters
        ElementParameter endpoint = new ElementParameter(node);
        // Only the repository value is set here, with no name, and the handler still maps the
        // parameter to ENDPOINT_URL.
        endpoint.setRepositoryValue("ENDPOINT_URL"); //$NON-NLS-1$
        endpoint.setValue("\"http://127.0.0.1:4567\""); //$NON-NLS-1$
        DragAndDropHandlers.getHandlers().stream().filter(h -> h.canHandle(connection)).findFirst().orElseThrow()
                .setComponentValue(connection, node, endpoint);
        // The quotes around the node value are stripped before the attribute is stored.
        assertEquals("http://127.0.0.1:4567", connection.getAttributes().get("ENDPOINT_URL")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
