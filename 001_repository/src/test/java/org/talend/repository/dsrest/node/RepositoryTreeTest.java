/*
 * Checks how REST API definitions appear and behave in the repository tree of a host window. The
 * menu helper instantiates each registered action of this module and records whether it is enabled
 * for a node. pagesOpenedBy runs an action through the window and captures the wizard pages before
 * cancelling. Other tests obtain the registered navigator content provider and extra repository
 * node through create, list the rendered tree to see where Catalog contracts land, and probe the
 * selection processor's drag-and-drop rules. Each test logs on and stores definitions first; three
 * of them also clean up the project root node before the tree is read.
 */
package org.talend.repository.dsrest.node;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.jupiter.api.Test;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.AbstractExtendRepositoryNode;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.dsrest.DsRestFixture;
import org.talend.repository.dsrest.catalog.CatalogExtendRepositoryNode;
import org.talend.repository.dsrest.catalog.CatalogFolderSupport;
import org.talend.repository.dsrest.tester.RESTDsmNodeTester;
import org.talend.repository.dsrest.ui.DataServiceMetadataContentProvider;
import org.talend.repository.dsrest.ui.wizards.oas.WizardPageOasProperties;
import org.talend.repository.dsrest.ui.wizards.oas.WizardPageOasTypeChoice;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;
import org.talend.repository.ui.processor.SingleTypeProcessor;
import org.talend.repository.ui.processor.TypeProcessors;

import host.HostWindow;
import host.Launcher;
import host.Registry;

/** The REST API definitions in the repository tree: menu actions, tester, selection processor. */
class RepositoryTreeTest {


    /** The registered actions visible for the node, by id, as the node's context menu shows them. */
    private static Map<String, Boolean> menu(RepositoryNode node) throws Exception {
        Map<String, Boolean> visible = new LinkedHashMap<>();
        // Keeps only actions whose id starts with the module prefix. Each is created fresh, and
        // isEnabled is read after init with a selection holding only this node.
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(HostWindow.ACTION_POINT)) {
            if (e.getAttribute("id").startsWith("org.talend.repository.dsrest.")) { //$NON-NLS-1$ //$NON-NLS-2$
                AContextualAction action = (AContextualAction) e.createExecutableExtension("class"); //$NON-NLS-1$
                action.init(null, new StructuredSelection(node));
                // The key is the id with the actions prefix removed, so the prefix plus
                // CreateOasMetadata becomes CreateOasMetadata. The cast to Action means each such
                // contextual action must also be a JFace Action.
                visible.put(e.getAttribute("id").substring("org.talend.repository.dsrest.actions.".length()), //$NON-NLS-1$ //$NON-NLS-2$
                        ((Action) action).isEnabled());
            }
        }
        return visible;
    }

    @Test
    void theWizardActionsShowOnTheirNodes() throws Exception {
        DsRestFixture.logon();
        RepositoryNode file = DsRestFixture.elementNode(DsRestFixture.store("pets", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY));
        RepositoryNode catalog = DsRestFixture.elementNode(DsRestFixture.store("contract", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.QLIK_CATALOG, org.eclipse.core.runtime.Path.EMPTY));

        // At the REST root only creation is enabled. On a local-file definition, editing and
        // updating are enabled; on a Catalog definition only editing is, so its definition cannot
        // be updated from the menu.
        assertEquals(Map.of("CreateOasMetadata", true, "EditOasProperties", false, "UpdateOasDefinition", false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                menu(DsRestFixture.rootNode()));
        assertEquals(Map.of("CreateOasMetadata", false, "EditOasProperties", true, "UpdateOasDefinition", true), menu(file)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(Map.of("CreateOasMetadata", false, "EditOasProperties", true, "UpdateOasDefinition", false), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                menu(catalog));

        assertTrue(new ActionFilterDelegateFile().testAttribute(file, null));
        assertFalse(new ActionFilterDelegateDesigner().testAttribute(file, null));
        assertTrue(new RESTDsmNodeTester().test(file, "isOASConnection", null, null)); //$NON-NLS-1$
        assertFalse(new RESTDsmNodeTester().test(file, "isJobDesign", null, null)); //$NON-NLS-1$
    }

    /** Each wizard action, run from the window on its node as a click does, opens the wizard in its mode. */
    @Test
    void eachActionOpensTheWizardInItsMode() throws Exception {
        DsRestFixture.logon();
        DsRestFixture.store("pets", DsRestFixture.PETS, ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY); //$NON-NLS-1$
        // Cleans up the project root node after storing, before the window looks nodes up by their
        // label path.
        ProjectRepositoryNode.getInstance().cleanup();
        String root = RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.getLabel();
        // Create opens the type choice page and then the properties page, edit opens only the
        // properties page, and update opens only the type choice page. Node paths are the REST
        // root's label, plus /pets for the stored item.
        assertEquals(List.of(WizardPageOasTypeChoice.class, WizardPageOasProperties.class), pagesOpenedBy("CreateOasMetadata", root)); //$NON-NLS-1$
        assertEquals(List.of(WizardPageOasProperties.class), pagesOpenedBy("EditOasProperties", root + "/pets")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(List.of(WizardPageOasTypeChoice.class), pagesOpenedBy("UpdateOasDefinition", root + "/pets")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The pages of the wizard the action opens, which is then cancelled. */
    private static List<Class<?>> pagesOpenedBy(String action, String nodePath) {
        List<Class<?>> pages = new ArrayList<>();
        // The callback is registered before the action runs because opening the wizard does not
        // return until it is closed. When a Cancel button shows, the callback reads the dialog
        // from the shell's data, records the page classes and clicks Cancel so runAction can
        // return.
        DsRestFixture.whenOpen(IDialogConstants.CANCEL_LABEL, cancel -> {
            for (IWizardPage page : ((WizardDialog) cancel.getShell().getData()).getCurrentPage().getWizard().getPages()) {
                pages.add(page.getClass());
            }
            DsRestFixture.click(cancel);
        });
        // pages is filled only if the cancel callback ran, so an empty list means no wizard was
        // shown.
        assertTrue(HostWindow.runAction("org.talend.repository.dsrest.actions." + action, nodePath)); //$NON-NLS-1$
        return pages;
    }

    /** The registered tree content shows the definitions under Metadata; the Catalog top node comes with its icon. */
    @Test
    void theDefinitionsShowUnderTheMetadataBesideTheCatalogNode() throws Exception {
        DsRestFixture.logon();
        DsRestFixture.store("pets", DsRestFixture.PETS, ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY); //$NON-NLS-1$
        ProjectRepositoryNode.getInstance().cleanup();
        // The provider is created from its registration on the navigator content point, so the
        // test also checks that the declaration names this class.
        ITreeContentProvider content = (ITreeContentProvider) create("org.eclipse.ui.navigator.navigatorContent", //$NON-NLS-1$
                "contentProvider", DataServiceMetadataContentProvider.class); //$NON-NLS-1$
        // A Metadata system folder under the project root; the provider is expected to answer for
        // it with the REST root node alone.
        RepositoryNode metadata = new RepositoryNode(null, ProjectRepositoryNode.getInstance(), ENodeType.SYSTEM_FOLDER);
        metadata.setProperties(EProperties.CONTENT_TYPE, ERepositoryObjectType.METADATA);
        RepositoryNode rest = ProjectRepositoryNode.getInstance()
                .getRootRepositoryNode(RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST);
        assertArrayEquals(new Object[] { rest }, content.getChildren(metadata));
        // The first child of the REST root is the stored pets item.
        assertEquals("pets", ((RepositoryNode) content.getChildren(rest)[0]).getObject().getLabel()); //$NON-NLS-1$

        AbstractExtendRepositoryNode catalog = (AbstractExtendRepositoryNode) create(
                "org.talend.core.repository.extra_repository_node", "class", CatalogExtendRepositoryNode.class); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(10, catalog.getOrdinal());
        // getImage must give a non-null image for the node's image, so the icon the node names can
        // be loaded.
        assertNotNull(ImageProvider.getImage(catalog.getNodeImage()));
    }

    /** The registered Catalog node shows at the top over the contracts of the Catalog folder, at their visible paths. */
    @Test
    void catalogContractsShowUnderTheCatalogTopNode() throws Exception {
        DsRestFixture.logon();
        DsRestFixture.store("pets", DsRestFixture.PETS, ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY); //$NON-NLS-1$
        // contract goes straight into the storage root and orders into its team subfolder, while
        // pets stays outside storage as a local file.
        DsRestFixture.store("contract", DsRestFixture.PETS, ESourceType.QLIK_CATALOG, CatalogFolderSupport.getStorageRootPath()); //$NON-NLS-1$
        DsRestFixture.store("orders", DsRestFixture.PETS, ESourceType.QLIK_CATALOG, //$NON-NLS-1$
                CatalogFolderSupport.getStorageRootPath().append("team")); //$NON-NLS-1$
        ProjectRepositoryNode.getInstance().cleanup();
        String rest = RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.getLabel();
        // The listed tree gives label paths. Catalog entries show the storage contents without the
        // storage segment, so storage root/team/orders appears as Catalog/team/orders. The REST
        // root lists only pets, so Catalog contracts are not shown there.
        List<String> tree = Launcher.listTree();
        assertEquals(List.of("Catalog", "Catalog/contract", "Catalog/team", "Catalog/team/orders"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                tree.stream().filter(p -> p.startsWith("Catalog")).toList()); //$NON-NLS-1$
        assertEquals(List.of(rest, rest + "/pets"), tree.stream().filter(p -> p.startsWith(rest)).toList()); //$NON-NLS-1$

        RepositoryNode catalog = Launcher.findNode("Catalog"); //$NON-NLS-1$
        // The Catalog node is a direct child of the project root node, not of the REST root.
        assertTrue(ProjectRepositoryNode.getInstance().getChildren().contains(catalog));
        assertTrue(CatalogFolderSupport.isCatalogTopNode(catalog));
        RepositoryNode team = Launcher.findNode("Catalog/team"); //$NON-NLS-1$
        // Mapping the visible team folder back gives the storage root plus team, and creating a
        // new definition is disabled on that folder.
        assertEquals(CatalogFolderSupport.getStorageRootPath().append("team"), CatalogFolderSupport.getPhysicalDestinationPath(team)); //$NON-NLS-1$
        assertEquals(false, menu(team).get("CreateOasMetadata")); //$NON-NLS-1$
    }

    /**
     * Finds the registration on point whose attribute names the given class and instantiates it
     * through that attribute. If none does, it throws IllegalStateException, so an unregistered
     * class fails the test with a clear message.
     */
    private static Object create(String point, String attribute, Class<?> type) throws Exception {
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(point)) {
            if (type.getName().equals(e.getAttribute(attribute))) {
                return e.createExecutableExtension(attribute);
            }
        }
        throw new IllegalStateException(type + " is not registered on " + point); //$NON-NLS-1$
    }

    @Test
    void theSelectionProcessorAcceptsDropsOnFoldersOfTheType() throws Exception {
        DsRestFixture.logon();
        // The processor is looked up by the type's name.
        SingleTypeProcessor processor = TypeProcessors.get("METADATA_DATASERVICES_REST"); //$NON-NLS-1$
        RepositoryNode file = DsRestFixture.elementNode(DsRestFixture.store("pets", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.LOCAL_FILE, org.eclipse.core.runtime.Path.EMPTY));
        assertTrue(processor.isSelectionValid(file));

        // A REST-type folder under the REST root, a job folder and a referenced-project node are
        // the drop targets being compared.
        RepositoryNode restFolder = new RepositoryNode(null, DsRestFixture.rootNode(), ENodeType.SIMPLE_FOLDER);
        restFolder.setProperties(EProperties.CONTENT_TYPE, RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST);
        RepositoryNode jobFolder = new RepositoryNode(null, null, ENodeType.SIMPLE_FOLDER);
        jobFolder.setProperties(EProperties.CONTENT_TYPE, ERepositoryObjectType.PROCESS);
        RepositoryNode referenced = new RepositoryNode(null, null, ENodeType.REFERENCED_PROJECT);
        referenced.setProperties(EProperties.CONTENT_TYPE, ERepositoryObjectType.REFERENCED_PROJECTS);

        // Drops are accepted on the REST folder, the referenced-project node, the REST root and
        // even the item itself, and refused only on the folder of another type.
        assertTrue(processor.validateDrop(null, file, restFolder));
        assertFalse(processor.validateDrop(null, file, jobFolder));
        assertTrue(processor.validateDrop(null, file, referenced));
        assertTrue(processor.validateDrop(null, file, DsRestFixture.rootNode()));
        assertTrue(processor.validateDrop(null, file, file));
    }
}
