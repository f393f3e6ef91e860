/*
 * Checks how a stored GOOGLECLOUD configuration maps onto job components through the drag-and-drop
 * handlers. It checks which component names are offered, what each component parameter reads from
 * the connection attributes, and which attributes change when a node parameter is written back.
 * The test logs on through the fixture, registers components so lookups can find them and stores a
 * connection. Reads then go through DragAndDropHandlers, and writes go through the first handler
 * that accepts the connection.
 */
package org.talend.repository.bigdataconfigurations.ui.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.utils.AbstractDragAndDropServiceHandler;
import org.talend.core.model.utils.DragAndDropHandlers;
import org.talend.core.repository.RepositoryComponentSetting;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.bigdataconfigurations.BigdataFixture;
import org.talend.repository.bigdataconfigurations.ui.node.BigdataConfigurationsRepositoryNodeType;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnectionItem;

/** A Google Cloud configuration dropped on a job: the components offered, the values given and those taken back. */
class GoogleCloudDragAndDropTest {

    /**
     * Builds a new tGSConfiguration node in an empty process on every call, so no node state
     * carries over from one read to the next.
     */
    private static Object value(BigdataConfigurationsConnection connection, String parameter) {
        return DragAndDropHandlers.getComponentValue(connection, parameter, null,
                new Node(new BasicComponent("tGSConfiguration", "DI"), new Process(null))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void theComponentParametersAndTheirAliasesReadAndWriteTheConnection() throws Exception {
        BigdataFixture.logon();
        // The Kinesis component is registered too, so the component list check below shows that
        // the list is filtered by connection type: only the two Google Cloud names come back.
        for (String name : new String[] { "tGSConfiguration", "tGoogleCloudConfiguration", "tKinesisConfiguration" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            ComponentsFactoryProvider.getInstance().register(new BasicComponent(name, "DI")); //$NON-NLS-1$
        }
        // The stored values are raw on purpose: the project ID has surrounding spaces and the
        // authentication flag carries literal quotes. The reads below expect "analytics" trimmed
        // and quoted, and true unquoted. Map.of is immutable, so it is copied into a HashMap.
        Map<String, String> attributes = new HashMap<>(Map.of("GOOGLE_PROJECT_ID", " analytics ", "USE_GCP_AUTHENTICATION", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "\"true\"", "GCP_AUTHENTICATION_TYPE", "SERVICE_ACCOUNT_P12", "GCP_AUTHENTICATION_PATH", "/keys/a.p12", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                "GCP_SERVICE_ACCOUNT_ID", "etl")); //$NON-NLS-1$ //$NON-NLS-2$
        BigdataConfigurationsConnectionItem item = BigdataFixture.store("gcs", "GOOGLECLOUD", attributes); //$NON-NLS-1$ //$NON-NLS-2$
        BigdataConfigurationsConnection connection = (BigdataConfigurationsConnection) item.getConnection();

        // Order matters here: tGSConfiguration is expected first, matching the input component
        // name of the setting checked below.
        assertEquals(List.of("tGSConfiguration", "tGoogleCloudConfiguration"), DragAndDropHandlers.getComponents(item, null, //$NON-NLS-1$ //$NON-NLS-2$
                BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS).stream()
                .map(IComponent::getName).collect(Collectors.toList()));
        // The handler that claims this connection is kept, because its setComponentValue is used
        // for the write-back part of the test.
        AbstractDragAndDropServiceHandler handler = DragAndDropHandlers.getHandlers().stream().filter(h -> h.canHandle(connection))
                .findFirst().orElseThrow();
        // The setting's name is expected to equal the connection type, GOOGLECLOUD.
        RepositoryComponentSetting setting = (RepositoryComponentSetting) handler.getCorrespondingComponentName(item, null);
        assertEquals("GOOGLECLOUD", setting.getName()); //$NON-NLS-1$
        assertEquals("tGSConfiguration", setting.getInputComponentName()); //$NON-NLS-1$

        assertEquals("\"analytics\"", value(connection, "GOOGLE_PROJECT_ID")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("true", value(connection, "USE_GCP_AUTHENTICATION")); //$NON-NLS-1$ //$NON-NLS-2$
        // SET_P12_CREDENTIALS_FILE has no attribute of its own; it is expected to be derived from
        // GCP_AUTHENTICATION_TYPE being SERVICE_ACCOUNT_P12, and to come back as a Boolean rather
        // than a quoted string.
        assertEquals(Boolean.TRUE, value(connection, "SET_P12_CREDENTIALS_FILE")); //$NON-NLS-1$
        // Two parameter names, PATH_TO_GOOGLE_CREDENTIALS and SERVICE_ACCOUNT_P12_KEYFILE, both
        // read the same GCP_AUTHENTICATION_PATH attribute.
        assertEquals("\"/keys/a.p12\"", value(connection, "PATH_TO_GOOGLE_CREDENTIALS")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("\"/keys/a.p12\"", value(connection, "SERVICE_ACCOUNT_P12_KEYFILE")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("\"etl\"", value(connection, "SERVICE_ACCOUNT_ID")); //$NON-NLS-1$ //$NON-NLS-2$
        // A parameter with no mapping for this connection reads as null.
        assertNull(value(connection, "BUCKET")); //$NON-NLS-1$
        // In context mode the attribute is expected back as it is, without added quotes, so
        // context.project stays an expression. The mode is switched off again before the
        // write-back steps.
        connection.setContextMode(true);
        connection.getAttributes().put("GOOGLE_PROJECT_ID", "context.project"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("context.project", value(connection, "GOOGLE_PROJECT_ID")); //$NON-NLS-1$ //$NON-NLS-2$
        connection.setContextMode(false);

        // back from a node: the P12 switch sets the type and the authentication, an alias writes the path
        connection.getAttributes().put("GCP_AUTHENTICATION_TYPE", "SERVICE_ACCOUNT_JSON"); //$NON-NLS-1$ //$NON-NLS-2$
        // A JSON type with authentication off is set first, so that the writes below show a real
        // change.
        connection.getAttributes().put("USE_GCP_AUTHENTICATION", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        Node node = new Node(new BasicComponent("tGSConfiguration", "DI"), new Process(null)); //$NON-NLS-1$ //$NON-NLS-2$
        // Writing false to the P12 switch is expected to leave the JSON type untouched.
        handler.setComponentValue(connection, node, parameter(node, "SET_P12_CREDENTIALS_FILE", "false")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("SERVICE_ACCOUNT_JSON", connection.getAttributes().get("GCP_AUTHENTICATION_TYPE")); //$NON-NLS-1$ //$NON-NLS-2$
        handler.setComponentValue(connection, node, parameter(node, "SET_P12_CREDENTIALS_FILE", "true")); //$NON-NLS-1$ //$NON-NLS-2$
        // The keyfile alias writes GCP_AUTHENTICATION_PATH, and the quotes of the node value are
        // stripped when stored.
        handler.setComponentValue(connection, node, parameter(node, "SERVICE_ACCOUNT_P12_KEYFILE", "\"/keys/b.p12\"")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("SERVICE_ACCOUNT_P12", connection.getAttributes().get("GCP_AUTHENTICATION_TYPE")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("true", connection.getAttributes().get("USE_GCP_AUTHENTICATION")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("/keys/b.p12", connection.getAttributes().get("GCP_AUTHENTICATION_PATH")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Builds a node parameter whose name and repository value are both the given key, holding the
     * value to be written back.
     */
    private static ElementParameter parameter(Node node, String repositoryValue, Object value) {
        ElementParameter parameter = new ElementParameter(node);
        parameter.setName(repositoryValue);
        parameter.setRepositoryValue(repositoryValue);
        parameter.setValue(value);
        return parameter;
    }
}
