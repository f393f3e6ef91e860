/*
 * Sets up the repository state the big data configurations tests run against and gives them small
 * helpers for SWT widgets. logon opens a new local project in one shared temporary workspace.
 * store builds a connection and its item and saves them through ProxyRepositoryFactory. rootNode
 * and elementNode return the tree nodes that the tests feed to actions and content providers.
 * find, button and click let the tests reach and press the controls of a dialog without a user at
 * the display.
 */
package org.talend.repository.bigdataconfigurations;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.bigdataconfigurations.ui.node.BigdataConfigurationsRepositoryNodeType;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnectionItem;
import org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsFactory;

import host.Launcher;

/** A local project logged on as the host does, with big data configurations stored as the wizard stores them. */
public final class BigdataFixture {

    /** One workspace for the whole run: the Eclipse workspace starts once, in the folder of the first logon. */
    private static File workspace;

    /**
     * Counts logons so that each gets its own project name: the first is Bigdata1 and the next
     * Bigdata2, so items stored by an earlier test are not in a later project.
     */
    private static int projects;

    private BigdataFixture() {
    }

    /**
     * Synchronized so that two callers cannot both see a null workspace and make two temporary
     * folders.
     */
    public static synchronized void logon() throws Exception {
        if (workspace == null) {
            workspace = Files.createTempDirectory("bigdata-workspace").toFile(); //$NON-NLS-1$
        }
        Launcher.logon(workspace, "Bigdata" + ++projects, "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The system folder of the type, as the repository tree shows it. */
    public static RepositoryNode rootNode() {
        // A new node with no object, not the one the project tree holds; only its label and
        // content type are set.
        RepositoryNode node = new RepositoryNode(null, ProjectRepositoryNode.getInstance(), ENodeType.SYSTEM_FOLDER);
        node.setProperties(EProperties.LABEL, BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS.getLabel());
        node.setProperties(EProperties.CONTENT_TYPE, BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS);
        return node;
    }

    public static BigdataConfigurationsConnectionItem store(String label, String type, Map<String, String> attributes)
            throws Exception {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        BigdataConfigurationsConnection connection = BigdataconfigurationsFactory.eINSTANCE.createBigdataConfigurationsConnection();
        connection.setType(type);
        // Entries are copied into the connection's EMap; an empty map leaves the attributes unset.
        connection.getAttributes().putAll(attributes);
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        // The id comes from the factory, and the label together with version 0.1 makes the tree
        // label, such as shown 0.1.
        property.setId(factory.getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        BigdataConfigurationsConnectionItem item = BigdataconfigurationsFactory.eINSTANCE.createBigdataConfigurationsConnectionItem();
        item.setProperty(property);
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        item.setConnection(connection);
        // Path.EMPTY puts the item directly in the type's folder, so its tree path is the type
        // label followed by the item label.
        factory.create(item, Path.EMPTY);
        return item;
    }

    /** The tree node of a stored item, as the repository tree (built again) shows it. */
    public static RepositoryNode elementNode(BigdataConfigurationsConnectionItem item) {
        // The project node is cleaned up so the tree is built again and includes items stored
        // since it was last built.
        ProjectRepositoryNode.getInstance().cleanup();
        return Launcher.findNode(BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS.getLabel()
                + "/" + item.getProperty().getLabel()); //$NON-NLS-1$
    }

    /**
     * Walks the widget tree depth first, a parent before its children and the children in their
     * own order, so index 0 of the result is the first matching control on the page.
     */
    public static <T extends Control> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    public static Button button(Control control, String text) {
        // The text must match exactly, mnemonic ampersand included; with no match, orElseThrow
        // fails the test with NoSuchElementException.
        return find(control, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /** Toggles the check box, as a click does. */
    public static void click(Button button) {
        if ((button.getStyle() & SWT.CHECK) != 0) {
            button.setSelection(!button.getSelection());
        }
        // Push buttons only get the Selection event; a null event lets SWT create an empty one.
        button.notifyListeners(SWT.Selection, null);
    }
}
