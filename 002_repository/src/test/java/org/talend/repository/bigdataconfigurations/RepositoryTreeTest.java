/*
 * Checks how stored big data configurations appear in the repository tree and model. The first
 * test stores one KINESIS and one GOOGLECLOUD item in a new project and asks each registered
 * action with this plug-in's id prefix whether it is enabled on the root node, on each item node
 * and on a jobs folder. It then checks the tree node under metadata and the service that
 * recognises these connections. The second test renames a context variable inside the attributes
 * map, then saves and reloads the connection as XMI to show the attributes survive.
 */
package org.talend.repository.bigdataconfigurations;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.update.RepositoryUpdateManager;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.service.IBigdataConfigurationsService;
import org.talend.repository.bigdataconfigurations.ui.content.MetadataBigdataConfigurationsConnectionsContentProvider;
import org.talend.repository.bigdataconfigurations.ui.node.BigdataConfigurationsRepositoryNodeType;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.ui.actions.AContextualAction;

import host.HostWindow;
import host.Registry;

/** The configurations in the repository tree: the menu actions, the tree node, the service, renamed contexts. */
class RepositoryTreeTest {

    /**
     * The repository type of the configurations, used to find their root node and to check the
     * service's answer.
     */
    private static final ERepositoryObjectType TYPE = BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS;

    /** The text of each registered action enabled for the node, by id, as the node's context menu shows them. */
    private static Map<String, String> menu(RepositoryNode node) throws Exception {
        // Keys are the last segment of the action id:
        // org.talend.repository.bigdataconfigurations.actions.CreateKinesisConfiguration gives
        // CreateKinesisConfiguration. Insertion order is kept, but the assertions compare with
        // Map.equals, so order does not matter.
        Map<String, String> enabled = new LinkedHashMap<>();
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(HostWindow.ACTION_POINT)) {
            // Only actions with this plug-in's id prefix are asked; the actions of other plug-ins
            // stay out of the result.
            if (e.getAttribute("id").startsWith("org.talend.repository.bigdataconfigurations.")) { //$NON-NLS-1$ //$NON-NLS-2$
                // Each element makes a new action, so one node's selection cannot carry over to
                // the next.
                AContextualAction action = (AContextualAction) e.createExecutableExtension("class"); //$NON-NLS-1$
                // The action is initialised with no viewer and with the node as the only selected
                // element.
                action.init(null, new StructuredSelection(node));
                if (action.isEnabled()) {
                    enabled.put(e.getAttribute("id").substring(e.getAttribute("id").lastIndexOf('.') + 1), action.getText()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        return enabled;
    }

    @Test
    void theActionsOfEachTypeShowOnTheirNodesAndTheTypeHasItsNodeUnderMetadata() throws Exception {
        BigdataFixture.logon();
        RepositoryNode kinesis = BigdataFixture.elementNode(BigdataFixture.store("stream", "KINESIS", Map.of())); //$NON-NLS-1$ //$NON-NLS-2$
        RepositoryNode google = BigdataFixture.elementNode(BigdataFixture.store("gcs", "GOOGLECLOUD", Map.of())); //$NON-NLS-1$ //$NON-NLS-2$
        // The root folder offers both create actions under their Create texts.
        assertEquals(Map.of("CreateGoogleCloudConfiguration", "Create Google Cloud configuration", //$NON-NLS-1$ //$NON-NLS-2$
                "CreateKinesisConfiguration", "Create Kinesis configuration"), menu(BigdataFixture.rootNode())); //$NON-NLS-1$ //$NON-NLS-2$
        // An item node offers only the action of its own type, with the same id and an Edit text.
        assertEquals(Map.of("CreateKinesisConfiguration", "Edit Kinesis configuration"), menu(kinesis)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(Map.of("CreateGoogleCloudConfiguration", "Edit Google Cloud configuration"), menu(google)); //$NON-NLS-1$ //$NON-NLS-2$
        RepositoryNode jobs = new RepositoryNode(null, ProjectRepositoryNode.getInstance(), ENodeType.SYSTEM_FOLDER);
        jobs.setProperties(EProperties.CONTENT_TYPE, ERepositoryObjectType.PROCESS);
        // A folder of another content type, here jobs, gets no action of this plug-in.
        assertEquals(Map.of(), menu(jobs));

        RepositoryNode metadata = new RepositoryNode(null, ProjectRepositoryNode.getInstance(), ENodeType.SYSTEM_FOLDER);
        metadata.setProperties(EProperties.CONTENT_TYPE, ERepositoryObjectType.METADATA);
        // Under the metadata folder, the content provider returns exactly the project's root node
        // of the configurations type.
        assertArrayEquals(new Object[] { ProjectRepositoryNode.getInstance().getRootRepositoryNode(TYPE) },
                new MetadataBigdataConfigurationsConnectionsContentProvider().getChildren(metadata));
        // There are two children because logon opened a new project holding just the two items
        // stored above.
        assertEquals(2, ProjectRepositoryNode.getInstance().getRootRepositoryNode(TYPE).getChildren().size());

        IBigdataConfigurationsService service = GlobalServiceRegister.getDefault().getService(IBigdataConfigurationsService.class);
        assertEquals(TYPE, service.getBigdataConfigurationsRepositoryType());
        // The pattern binds the connection when the item is a ConnectionItem and passes null
        // otherwise.
        assertTrue(service.isBigdataConfigurationsConnection(kinesis.getObject().getProperty().getItem() instanceof
                org.talend.core.model.properties.ConnectionItem c ? c.getConnection() : null));
        // A database connection from the host model is not recognised.
        assertFalse(service.isBigdataConfigurationsConnection(ConnectionFactory.eINSTANCE.createDatabaseConnection()));
    }

    @Test
    void aRenamedContextValueIsRenamedInTheAttributesOfContextModeConnectionsOnly() throws Exception {
        BigdataFixture.logon();
        // Two attributes share the value context.key, so both must be renamed together; the third
        // holds another variable.
        BigdataConfigurationsConnection connection = (BigdataConfigurationsConnection) BigdataFixture.store("stream", "KINESIS", //$NON-NLS-1$ //$NON-NLS-2$
                Map.of("ACCESS_KEY_ID", "context.key", "ENDPOINT_URL", "context.key", "SECRET_ACCESS_KEY", "context.secret")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                .getConnection();
        // Outside context mode, the rename leaves the attributes alone and returns false.
        assertFalse(RepositoryUpdateManager.updateContextParameter(connection, "context.key", "context.awsKey")); //$NON-NLS-1$ //$NON-NLS-2$
        connection.setContextMode(true);
        assertTrue(RepositoryUpdateManager.updateContextParameter(connection, "context.key", "context.awsKey")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(Map.of("ACCESS_KEY_ID", "context.awsKey", "ENDPOINT_URL", "context.awsKey", "SECRET_ACCESS_KEY", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                "context.secret"), connection.getAttributes().map()); //$NON-NLS-1$
        // The old name no longer appears, so a second rename finds nothing and returns false.
        assertFalse(RepositoryUpdateManager.updateContextParameter(connection, "context.key", "context.other")); //$NON-NLS-1$ //$NON-NLS-2$

        // the attributes are kept in the item's file and read back
        XMIResourceImpl saved = new XMIResourceImpl(URI.createURI("memory:/stream.item")); //$NON-NLS-1$
        // The URI only names the resource; nothing is written to it, because the bytes go to the
        // stream below.
        saved.getContents().add(connection);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        saved.save(out, null);
        XMIResourceImpl loaded = new XMIResourceImpl(URI.createURI("memory:/stream.item")); //$NON-NLS-1$
        // Loading finds the model's classes through the package registered for the namespace URI
        // written in the bytes.
        loaded.load(new ByteArrayInputStream(out.toByteArray()), null);
        BigdataConfigurationsConnection read = (BigdataConfigurationsConnection) loaded.getContents().get(0);
        assertEquals("KINESIS", read.getType()); //$NON-NLS-1$
        // Comparing the map views checks every key and value, not only the type read above.
        assertEquals(connection.getAttributes().map(), read.getAttributes().map());
    }
}
