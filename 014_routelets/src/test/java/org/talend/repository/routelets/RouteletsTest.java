/*
 * Checks the routelets plugin on a host launched in a temporary workspace: the cFile
 * advanced-arguments migration that runs at logon, the creation cards, the migration task's
 * NOTHING_TO_DO result and the signature handlers' item types. item builds each process in memory
 * with two nodes: the named component and the same name plus List. Each node has a fileName
 * parameter and a four-cell advanced-arguments table. reload, node and param look these up again
 * by label, component name and parameter name.
 */
package org.talend.repository.routelets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.camel.core.model.camelProperties.CamelPropertiesFactory;
import org.talend.camel.designer.migration.MoveCFileAdvArgsUtil;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementValueType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.migration.IMigrationTask.ExecutionResult;
import org.talend.repository.routelets.handler.RoutesSignatureHandler;
import org.talend.repository.routelets.handler.ServicesSignatureHandler;
import org.talend.repository.routelets.migration.MoveCFileAdvArgsRouteletMigrationTask;
import org.talend.repository.ui.creating.CreatingItemProviderManager;
import org.talend.repository.ui.creating.ICreatingItem;

import host.Launcher;

/** The Route and Routelet cards; the cFile migration of routes and routelets, run on logon; the signature handlers' item types. */
class RouteletsTest {

    /**
     * JUnit temporary directory used as the workspace by every test of the class.
     */
    @TempDir
    static Path workspace;

    /**
     * Factory instance used to create, list and unload items throughout.
     */
    private static final ProxyRepositoryFactory FACTORY = ProxyRepositoryFactory.getInstance();

    @BeforeAll
    static void start() throws Exception {
        // Before all tests, logs on to project First in the temporary workspace.
        Launcher.logon(workspace.toFile(), "First", "tester@local", true);
    }

    @Test
    void logonMovesTheAdvancedArgumentsOfCFileNodesOfRoutesAndRoutelets() throws Exception {
        // a project holding a route, a routelet and a job, all with a cFile node, before its first logon
        Project project = new Project("Routes");
        project.setAuthor(FACTORY.getRepositoryContext().getUser());
        project.setLanguage("java");
        // The project is created and made current, so the create calls below store the items in
        // it.
        FACTORY.createProject(project);
        FACTORY.getRepositoryContext().setProject(project);
        // Each of these items gets a cFile node and a cFileList node.
        ProcessItem route = item(CamelPropertiesFactory.eINSTANCE.createCamelProcessItem(), "route1", "cFile");
        ProcessItem routelet = item(CamelPropertiesFactory.eINSTANCE.createRouteletProcessItem(), "routelet1", "cFile");
        ProcessItem job = item(PropertiesFactory.eINSTANCE.createProcessItem(), "job1", "cFile");
        for (Item item : new Item[] { route, routelet, job }) {
            FACTORY.create(project, item, org.eclipse.core.runtime.Path.EMPTY);
        }
        // Unset so that the next call logs on to Routes anew, which runs its migration tasks.
        FACTORY.getRepositoryContext().setProject(null);

        Launcher.logon(workspace.toFile(), "Routes", "tester@local", false);
        // Unloading makes reload read the saved files rather than the in-memory items built above.
        FACTORY.unloadResources();

        NodeType routeFile = node(reload(ERepositoryObjectType.PROCESS_ROUTE, "route1"), "cFile");
        // After the move, fileName holds "/data" taken from the table in place of "/tmp", noop
        // becomes its own parameter with false, and the table is left empty.
        assertEquals("\"/data\"", param(routeFile, "fileName").getValue());
        assertEquals("false", param(routeFile, "noop").getValue());
        assertTrue(param(routeFile, MoveCFileAdvArgsUtil.ADVANCED_ARGUMENTS).getElementValue().isEmpty());
        // only nodes named exactly cFile are migrated
        assertEquals(4, param(node(reload(ERepositoryObjectType.PROCESS_ROUTE, "route1"), "cFileList"),
                MoveCFileAdvArgsUtil.ADVANCED_ARGUMENTS).getElementValue().size());
        // The routelet's cFile node is migrated the same way as the route's.
        assertEquals("\"/data\"", param(node(reload(ERepositoryObjectType.PROCESS_ROUTELET, "routelet1"), "cFile"), "fileName")
                .getValue());
        // jobs are not of the task's types
        NodeType jobFile = node(reload(ERepositoryObjectType.PROCESS, "job1"), "cFile");
        // The job's table keeps all four cells, two argument-value pairs.
        assertEquals(4, param(jobFile, MoveCFileAdvArgsUtil.ADVANCED_ARGUMENTS).getElementValue().size());
    }

    @Test
    void theRouteAndRouteletCardsCreateARouteAndARoutelet() throws Exception {
        CreatingItemProviderManager manager = CreatingItemProviderManager.getInstance();
        // Runs the action of every creation card the manager offers.
        for (ICreatingItem card : manager.getCreationItems()) {
            manager.getActionHandlerById(card.getActionHandlerId()).handleAction();
        }
        // reload serves as the assertion: it throws AssertionError if no NewRoute or NewRoutelet
        // was created.
        reload(ERepositoryObjectType.PROCESS_ROUTE, "NewRoute");
        reload(ERepositoryObjectType.PROCESS_ROUTELET, "NewRoutelet");
    }

    @Test
    void aRouteWithNothingToMoveIsNotSaved() {
        MoveCFileAdvArgsRouteletMigrationTask task = new MoveCFileAdvArgsRouteletMigrationTask();
        // This route has only cFileSplit and cFileSplitList nodes and no cFile, so there is
        // nothing to move.
        ProcessItem route = item(CamelPropertiesFactory.eINSTANCE.createCamelProcessItem(), "route2", "cFileSplit");
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(route));
        // A plain job with a cFile node also gives NOTHING_TO_DO, because it is not of the task's
        // types.
        assertEquals(ExecutionResult.NOTHING_TO_DO,
                task.execute(item(PropertiesFactory.eINSTANCE.createProcessItem(), "job2", "cFile")));
    }

    @Test
    void signatureHandlersTakeRoutesAndRouteletsOrServices() {
        RoutesSignatureHandler routes = new RoutesSignatureHandler();
        // Camel routes and routelets are handled by the routes handler; a plain process item is
        // not, and the services handler does not take a route.
        assertTrue(routes.isHandled(CamelPropertiesFactory.eINSTANCE.createCamelProcessItem()));
        assertTrue(routes.isHandled(CamelPropertiesFactory.eINSTANCE.createRouteletProcessItem()));
        assertFalse(routes.isHandled(PropertiesFactory.eINSTANCE.createProcessItem()));
        assertFalse(new ServicesSignatureHandler().isHandled(CamelPropertiesFactory.eINSTANCE.createCamelProcessItem()));
    }

    private static ProcessItem item(ProcessItem item, String label, String componentName) {
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        // The factory gives each item its own id, so items created in the same project do not
        // collide.
        property.setId(FACTORY.getNextId());
        property.setLabel(label);
        property.setVersion("0.1");
        item.setProperty(property);
        // Each item gets its own new ItemState.
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        ProcessType process = TalendFileFactory.eINSTANCE.createProcessType();
        // With componentName "cFile", the nodes are cFile and cFileList, and the List node shows
        // that only an exact name is migrated.
        for (String name : new String[] { componentName, componentName + "List" }) {
            NodeType node = TalendFileFactory.eINSTANCE.createNodeType();
            node.setComponentName(name);
            ElementParameterType fileName = TalendFileFactory.eINSTANCE.createElementParameterType();
            fileName.setName("fileName");
            fileName.setValue("\"/tmp\"");
            node.getElementParameter().add(fileName);
            // Table rows: fileName to "/data" and noop to false, which differ from the node's own
            // fileName value "/tmp".
            node.getElementParameter().add(advancedArguments("fileName", "\"/data\"", "noop", "false"));
            process.getNode().add(node);
        }
        item.setProcess(process);
        return item;
    }

    private static ElementParameterType advancedArguments(String... pairs) {
        ElementParameterType table = TalendFileFactory.eINSTANCE.createElementParameterType();
        table.setName(MoveCFileAdvArgsUtil.ADVANCED_ARGUMENTS);
        // Marks the parameter as a table field.
        table.setField("TABLE");
        for (int i = 0; i < pairs.length; i++) {
            ElementValueType cell = TalendFileFactory.eINSTANCE.createElementValueType();
            // Even indexes are argument cells and odd ones value cells, so ("fileName", "/data",
            // "noop", "false") gives ARGUMENT fileName, VALUE "/data", ARGUMENT noop, VALUE false.
            cell.setElementRef(i % 2 == 0 ? MoveCFileAdvArgsUtil.ARGUMENT : MoveCFileAdvArgsUtil.VALUE);
            cell.setValue(pairs[i]);
            table.getElementValue().add(cell);
        }
        return table;
    }

    private static ProcessItem reload(ERepositoryObjectType type, String label) throws Exception {
        // Returns the item of the first saved object of that type with the label, and fails the
        // test if there is none.
        for (IRepositoryViewObject object : FACTORY.getAll(type)) {
            if (label.equals(object.getLabel())) {
                return (ProcessItem) object.getProperty().getItem();
            }
        }
        throw new AssertionError("no " + label);
    }

    private static NodeType node(ProcessItem item, String componentName) {
        // getNode gives an untyped list, hence the Object loop and the casts.
        for (Object o : item.getProcess().getNode()) {
            if (componentName.equals(((NodeType) o).getComponentName())) {
                return (NodeType) o;
            }
        }
        throw new AssertionError("no node " + componentName);
    }

    private static ElementParameterType param(NodeType node, String name) {
        for (ElementParameterType p : node.getElementParameter()) {
            if (name.equals(p.getName())) {
                return p;
            }
        }
        // A missing parameter gives null, so a caller that reads its value fails with
        // NullPointerException instead of an assertion message.
        return null;
    }
}
