/*
 * Builds the controller registered for API_OPERATIONS_TREE on a tAPIContract node through
 * createTree. A stub IDynamicProperty hands the controller the node and a shared map into which it
 * puts its controls. The first test walks the tree: groups by path, the text filter, and binding
 * an operation to a job component through the combo editor in the Component column. It then checks
 * that the edit wrote a new row list and left the old one untouched. The second test presses
 * Security Settings... and reads back the two JSON parameters the dialog writes. Launcher.start
 * runs before any node is built.
 */
package org.talend.repository.dsrest.ui.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.process.IElement;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;
import org.talend.designer.core.ui.editor.properties.controllers.generator.ControllerGenerators;
import org.talend.repository.dsrest.DsRestFixture;

import host.Launcher;

/** The operations tree of an API contract node in the component settings. */
class ApiOperationsTreeControllerTest {

    /**
     * A LinkedHashMap keeps the four keys in insertion order. COMPONENT starts empty so a binding
     * made in the tree shows up as the only change.
     */
    private static Map<String, Object> row(String path, String method, String operationId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("PATH", path); //$NON-NLS-1$
        row.put("METHOD", method); //$NON-NLS-1$
        row.put("OPERATION_ID", operationId); //$NON-NLS-1$
        row.put("COMPONENT", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return row;
    }

    @Test
    void operationsAreGroupedByPathAndBoundToAnOperationComponent() {
        Launcher.start();
        Process process = new Process(null);
        BasicComponent contract = new BasicComponent("tAPIContract", "DI"); //$NON-NLS-1$ //$NON-NLS-2$
        // The rows are given out of path order, so the sorted groups below come from the tree and
        // not from the input. The list is kept to check later that the edit did not change it.
        List<Map<String, Object>> rows = new ArrayList<>(List.of(row("/pets/{id}", "get", "getPet"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                row("/owners", "get", "listOwners"), row("/pets", "post", "addPet"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        contract.addParameter("API_OPERATIONS_TABLE", rows); //$NON-NLS-1$
        Node contractNode = new Node(contract, process);
        ElementParameter table = (ElementParameter) contractNode.getElementParameter("API_OPERATIONS_TABLE"); //$NON-NLS-1$
        table.setDisplayName("Operations"); //$NON-NLS-1$
        process.addNodeContainer(new NodeContainer(contractNode));
        // A second node, tAPIOperation_1, is what the Component combo offers as a target.
        process.addNodeContainer(new NodeContainer(new Node(new BasicComponent("tAPIOperation", "DI"), process))); //$NON-NLS-1$ //$NON-NLS-2$
        Shell shell = new Shell(Display.getDefault());
        try {
            Composite section = new Composite(shell, SWT.NONE);
            // The controller puts its viewer into the shared map under the parameter name.
            TreeViewer viewer = (TreeViewer) createTree(contractNode, section).get("API_OPERATIONS_TABLE"); //$NON-NLS-1$
            viewer.expandAll();
            // Top-level items are the first path segment without its slash, sorted: owners before
            // pets. Texts are trimmed before comparing.
            assertEquals(List.of("owners", "pets"), texts(viewer.getTree().getItems(), 0)); //$NON-NLS-1$ //$NON-NLS-2$
            TreeItem pets = viewer.getTree().getItem(1);
            // Under the pets group, column 1 lists the full paths in order: /pets, then
            // /pets/{id}.
            assertEquals(List.of("/pets", "/pets/{id}"), texts(pets.getItems(), 1)); //$NON-NLS-1$ //$NON-NLS-2$

            // The first Text in the section is the filter. "owner" keeps only the owners group.
            DsRestFixture.find(section, Text.class).get(0).setText("owner"); //$NON-NLS-1$
            assertEquals(List.of("owners"), texts(viewer.getTree().getItems(), 0)); //$NON-NLS-1$
            // After the filter is cleared the tree is expanded again, so child items can be
            // reached by index.
            DsRestFixture.find(section, Text.class).get(0).setText(""); //$NON-NLS-1$
            viewer.expandAll();

            // bind GET /pets/{id} to the job's operation component in the Component column
            viewer.editElement(viewer.getTree().getItem(1).getItem(1).getData(), 3);
            CCombo combo = DsRestFixture.find(viewer.getTree(), CCombo.class).get(0);
            combo.select(List.of(combo.getItems()).indexOf("tAPIOperation_1")); //$NON-NLS-1$
            // In SWT, select alone sends no Selection event, so the event is fired by hand the way
            // a user's pick would fire it.
            combo.notifyListeners(SWT.Selection, null);
            viewer.applyEditorValue();
            List<?> written = (List<?>) contractNode.getPropertyValue("API_OPERATIONS_TABLE"); //$NON-NLS-1$
            // Index 0 is the getPet row. The written table keeps the row order of the parameter,
            // not the sorted order of the tree.
            assertEquals("tAPIOperation_1", ((Map<?, ?>) written.get(0)).get("COMPONENT")); //$NON-NLS-1$ //$NON-NLS-2$
            assertEquals("", ((Map<?, ?>) written.get(1)).get("COMPONENT")); //$NON-NLS-1$ //$NON-NLS-2$
            // the edit went through a command with new rows: the former rows are left as they were
            assertEquals("", rows.get(0).get("COMPONENT")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            shell.dispose();
        }
    }

    /** Security Settings... binds the contract's schemes to runtime profiles and writes both on the node. */
    @Test
    void securitySettingsWriteTheProfilesAndTheirBindingsOnTheNode(@TempDir java.nio.file.Path files) throws Exception {
        Launcher.start();
        // A top-level bearer requirement gives every operation one scheme to bind to a profile.
        java.nio.file.Path contractFile = Files.writeString(files.resolve("secured.yaml"), DsRestFixture.PETS //$NON-NLS-1$
                + "components:\n  securitySchemes:\n    bearer: {type: http, scheme: bearer, bearerFormat: JWT}\n" //$NON-NLS-1$
                + "security: [{bearer: []}]\n"); //$NON-NLS-1$
        Process process = new Process(null);
        BasicComponent contract = new BasicComponent("tAPIContract", "DI"); //$NON-NLS-1$ //$NON-NLS-2$
        contract.addParameter("API_OPERATIONS_TABLE", new ArrayList<Map<String, Object>>()); //$NON-NLS-1$
        contract.addParameter("API_DEFINITION_FILE", contractFile.toString()); //$NON-NLS-1$
        // Both JSON parameters start empty, so whatever they hold afterwards comes from the
        // dialog.
        contract.addParameter("SECURITY_PROFILES_JSON", ""); //$NON-NLS-1$ //$NON-NLS-2$
        contract.addParameter("SECURITY_SCHEME_BINDINGS_JSON", ""); //$NON-NLS-1$ //$NON-NLS-2$
        Node contractNode = new Node(contract, process);
        process.addNodeContainer(new NodeContainer(contractNode));
        Shell shell = new Shell(Display.getDefault());
        try {
            // Only the widgets matter here: building the control puts the Security Settings...
            // button in the shell.
            createTree(contractNode, new Composite(shell, SWT.NONE));
            DsRestFixture.whenOpen("OK", ok -> { //$NON-NLS-1$
                try {
                    // The first Text in the dialog takes the profile name. The finally block then
                    // accepts the dialog even if the lookup fails.
                    DsRestFixture.find(ok.getShell(), Text.class).get(0).setText("jwt-profile"); //$NON-NLS-1$
                } finally {
                    DsRestFixture.click(ok);
                }
            });
            DsRestFixture.click(DsRestFixture.button(shell, "Security Settings...")); //$NON-NLS-1$
            // Bindings are written as a JSON object that maps each scheme name to its profile
            // name.
            assertEquals("{\"bearer\":\"jwt-profile\"}", contractNode.getPropertyValue("SECURITY_SCHEME_BINDINGS_JSON")); //$NON-NLS-1$ //$NON-NLS-2$
            // The profiles JSON is checked only for the profile name, not for its full layout.
            assertTrue(((String) contractNode.getPropertyValue("SECURITY_PROFILES_JSON")).contains("jwt-profile")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            shell.dispose();
        }
    }

    /** The controls of the operations tree the registered generator makes for the node's table in the section. */
    private static Map<String, Object> createTree(Node contractNode, Composite section) {
        // The controller records its controls in this map through getHashCurControls, and the
        // caller reads them back from it.
        Map<String, Object> controls = new HashMap<>();
        IDynamicProperty tab = new IDynamicProperty() {

            @Override
            public IElement getElement() {
                return contractNode;
            }

            @Override
            public Map<String, Object> getHashCurControls() {
                return controls;
            }
        };
        section.setLayout(new FormLayout());
        // The controller comes from the generator registered under "API_OPERATIONS_TREE", so the
        // test exercises the same lookup the property tab relies on.
        AbstractElementPropertySectionController controller = ControllerGenerators.create("API_OPERATIONS_TREE", tab); //$NON-NLS-1$
        controller.createControl(section, contractNode.getElementParameter("API_OPERATIONS_TABLE"), 1, 1, 0, null); //$NON-NLS-1$
        return controls;
    }

    private static List<String> texts(TreeItem[] items, int column) {
        List<String> texts = new ArrayList<>();
        for (TreeItem item : items) {
            // Trimming removes any padding the tree adds around cell text before the texts are
            // compared.
            texts.add(item.getText(column).trim());
        }
        return texts;
    }
}
