/*
 * Drops stored REST API definitions onto job components through DragAndDropHandlers.
 * getComponentValue is asked for API_ID: it returns the id and also refills the target
 * tRESTRequest node with the definition's endpoint, description, verb/path rows and one metadata
 * table per operation. The second test counts dialog openings to show that a node whose endpoint
 * the user changed is refilled only after confirmation, and that the answer is reused on the next
 * drop. The last test checks which registered components getComponents offers for each source
 * type.
 */
package org.talend.repository.dsrest.ui.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.utils.DragAndDropHandlers;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.dsrest.DsRestFixture;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;

/** REST API definitions dropped on a job, through the handlers and filters the host reads from the parts. */
class RESTDsmDragAndDropHandlerTest {


    private Shell shell;

    @BeforeEach
    void logon() throws Exception {
        DsRestFixture.logon();
        // The shell stays open for the whole test, and close disposes it afterwards so no window
        // outlives the test.
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * The node lives in a Process with no property. It declares only the parameters a drop fills:
     * endpoint, operation rows and comment.
     */
    private static Node restRequestNode() {
        BasicComponent component = new BasicComponent("tRESTRequest", "DI"); //$NON-NLS-1$ //$NON-NLS-2$
        // This quoted endpoint is the default value that counts as untouched. The second test
        // overwrites it to make the drop ask first.
        component.addParameter("REST_ENDPOINT", "\"http://localhost:8088/\""); //$NON-NLS-1$ //$NON-NLS-2$
        component.addParameter("SCHEMAS", new ArrayList<Map<String, Object>>()); //$NON-NLS-1$
        component.addParameter("COMMENT", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return new Node(component, new Process(null));
    }

    @Test
    void aDefinitionDroppedOnANodeAtItsDefaultsFillsItWithoutAsking() throws Exception {
        DataServiceRESTMetadataFileConnectionItem item = DsRestFixture.store("pets", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY);
        Node node = restRequestNode();
        // No dialog handler is registered here, so the call must finish without asking. A
        // LOCAL_FILE definition returns an empty API id.
        assertEquals("", DragAndDropHandlers.getComponentValue(item.getConnection(), "API_ID", null, node)); //$NON-NLS-1$ //$NON-NLS-2$

        assertEquals("\"/api/v1\"", node.getPropertyValue("REST_ENDPOINT")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("Pet store", node.getPropertyValue("COMMENT")); //$NON-NLS-1$ //$NON-NLS-2$
        List<?> rows = (List<?>) node.getPropertyValue("SCHEMAS"); //$NON-NLS-1$
        // There is one row per operation, in definition order, with the verb and the quoted path.
        assertEquals(List.of("GET \"/pets\"", "POST \"/pets\"", "GET \"/pets/{id}\""), rows.stream() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .map(r -> ((Map<?, ?>) r).get("HTTP_VERB") + " " + ((Map<?, ?>) r).get("URI_PATTERN")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .collect(Collectors.toList()));
        // Each operation also gets its own metadata table. Index 2 is GET /pets/{id}, whose first
        // column is the path parameter id.
        assertEquals(3, node.getMetadataList().size());
        IMetadataTable byId = node.getMetadataList().get(2);
        assertEquals("id", byId.getListColumns().get(0).getLabel()); //$NON-NLS-1$

        // a definition from the API Designer hands its identifier to the node
        DataServiceRESTMetadataFileConnectionItem designed = DsRestFixture.store("designed", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.API_DESIGNER, org.eclipse.core.runtime.Path.EMPTY);
        // A definition stored with API_DESIGNER source does return an id, here "designed-id" for
        // the item stored as "designed".
        assertEquals("designed-id", DragAndDropHandlers.getComponentValue(designed.getConnection(), "API_ID", null, //$NON-NLS-1$ //$NON-NLS-2$
                restRequestNode()));
    }

    @Test
    void aNodeTheUserSetIsRefilledOnlyOnConfirmationAndTheAnswerServesTheNextDropToo() throws Exception {
        DataServiceRESTMetadataFileConnectionItem item = DsRestFixture.store("pets", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY);
        Node node = restRequestNode();
        node.setPropertyValue("REST_ENDPOINT", "\"/mine\""); //$NON-NLS-1$ //$NON-NLS-2$
        // A one-element array lets the lambda increment the counter, since a local captured by a
        // lambda must be effectively final.
        int[] asked = new int[1];
        DsRestFixture.whenOpen(IDialogConstants.OK_LABEL, ok -> {
            asked[0]++;
            DsRestFixture.click(ok);
        });
        // One confirmation dialog opened, was accepted, and the node took the definition's
        // endpoint.
        assertEquals("", DragAndDropHandlers.getComponentValue(item.getConnection(), "API_ID", null, node)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(1, asked[0]);
        assertEquals("\"/api/v1\"", node.getPropertyValue("REST_ENDPOINT")); //$NON-NLS-1$ //$NON-NLS-2$

        // the next drop takes the answer given without asking again
        boolean[] done = new boolean[1];
        DsRestFixture.whenOpen(IDialogConstants.CANCEL_LABEL, cancel -> {
            if (!done[0]) {
                asked[0]++;
                DsRestFixture.click(cancel);
            }
        });
        // The endpoint is set back to a user value, which on its own would call for a new
        // confirmation.
        node.setPropertyValue("REST_ENDPOINT", "\"/mine\""); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("", DragAndDropHandlers.getComponentValue(item.getConnection(), "API_ID", null, node)); //$NON-NLS-1$ //$NON-NLS-2$
        done[0] = true;
        // The count is still 1: no dialog opened, and the endpoint below was refilled from the
        // earlier OK answer instead of being cancelled.
        assertEquals(1, asked[0]);
        assertEquals("\"/api/v1\"", node.getPropertyValue("REST_ENDPOINT")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void catalogContractsAreKeptAwayFromTheRestComponents() throws Exception {
        // Three components are registered, but only the two REST components accept a dropped
        // definition, so tLogRow must not be offered.
        for (String name : new String[] { "tRESTRequest", "cREST", "tLogRow" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            ComponentsFactoryProvider.getInstance().register(new BasicComponent(name, "DI")); //$NON-NLS-1$
        }
        DataServiceRESTMetadataFileConnectionItem file = DsRestFixture.store("pets", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY);
        DataServiceRESTMetadataFileConnectionItem catalog = DsRestFixture.store("contract", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.QLIK_CATALOG, org.eclipse.core.runtime.Path.EMPTY);

        // A local file definition offers the REST components in the order they were registered.
        assertEquals(List.of("tRESTRequest", "cREST"), names(DragAndDropHandlers.getComponents(file, null, //$NON-NLS-1$ //$NON-NLS-2$
                RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST)));
        // A definition stored with the catalog source type is offered to no component.
        assertTrue(DragAndDropHandlers.getComponents(catalog, null, RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST)
                .isEmpty());
    }

    private static List<String> names(List<IComponent> components) {
        return components.stream().map(IComponent::getName).collect(Collectors.toList());
    }
}
