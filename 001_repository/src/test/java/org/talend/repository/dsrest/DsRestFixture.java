/*
 * Test support that logs on to a fresh project in one shared temporary workspace, builds
 * repository nodes for the REST definitions folder and its items, and stores definitions as the
 * creation wizard would. The widget helpers walk the control tree, pick buttons by their text and
 * fire Selection events directly, so listeners run on the calling thread, which has to be the
 * display thread. whenOpen polls the display on a timer until a visible shell shows a button with
 * the given text, then hands that button to the caller's action.
 */
package org.talend.repository.dsrest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.ReferenceFileItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.dsrest.util.FileUtils;
import org.talend.repository.model.APIVersion;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;
import org.talend.repository.model.dsrest.DsrestFactory;

import host.Launcher;

/** A local project logged on as the host does, with REST API definitions stored as the wizards store them. */
public final class DsRestFixture {

    /** An OpenAPI 3 definition with two paths and three operations. */
    public static final String PETS = "openapi: 3.0.1\ninfo: {title: Pets, version: '1', description: Pet store}\n"
            + "servers: [{url: 'http://localhost:8090/api/v1'}]\n"
            + "paths:\n  /pets:\n    get: {operationId: listPets, responses: {'200': {description: ok}}}\n"
            + "    post: {operationId: addPet, responses: {'201': {description: created}}}\n"
            + "  /pets/{id}:\n    get:\n      operationId: getPet\n"
            + "      parameters: [{name: id, in: path, required: true, schema: {type: integer}}]\n"
            + "      responses: {'200': {description: ok}}\n";

    /** One workspace for the whole run: the Eclipse workspace starts once, in the folder of the first logon. */
    private static File workspace;

    /**
     * Counts logons in this run so each one opens a new project label: Rest1, Rest2 and so on.
     */
    private static int projects;

    private DsRestFixture() {
    }

    /** Logs on to a new project of the run's workspace. */
    public static synchronized void logon() throws Exception {
        // Being synchronized, the method creates the folder and registers the cleanup hook once
        // even if logons come from several threads.
        if (workspace == null) {
            workspace = Files.createTempDirectory("dsrest-workspace").toFile(); //$NON-NLS-1$
            java.nio.file.Path folder = workspace.toPath();
            // The folder is deleted at JVM exit rather than after each test, because every later
            // logon reuses it.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(folder)) {
                    // Reverse order of the walked paths puts each file before its parent folder,
                    // so folders are empty when their turn comes; File.delete reports failure by
                    // returning false, so single failures are skipped silently.
                    paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                } catch (java.io.IOException e) {
                    // left to the system's temporary folder
                }
            }));
        }
        // The pre-increment makes the first project Rest1.
        Launcher.logon(workspace, "Rest" + ++projects, "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The root folder node of the REST API definitions, as the repository tree shows it. */
    public static RepositoryNode rootNode() {
        // A folder node with no view object, placed under the project's root node; the label and
        // content type are the ones the tree uses for the REST definitions folder.
        RepositoryNode node = new RepositoryNode(null, ProjectRepositoryNode.getInstance(), ENodeType.SYSTEM_FOLDER);
        node.setProperties(EProperties.LABEL, RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.getLabel());
        node.setProperties(EProperties.CONTENT_TYPE, RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST);
        return node;
    }

    /** Stores a definition as the creation wizard's finish does: the item, then its ".json" file beside it. */
    public static DataServiceRESTMetadataFileConnectionItem store(String label, String content, ESourceType source,
            IPath path) throws Exception {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        DataServiceRESTMetadataFileConnection connection = DsrestFactory.eINSTANCE.createDataServiceRESTMetadataFileConnection();
        // The text is stored as UTF-8 bytes, so reading it back as the same string needs UTF-8
        // decoding.
        connection.setFileContent(content.getBytes(StandardCharsets.UTF_8));
        connection.setVersion(APIVersion.OAS_3.getApiVersion());
        connection.setSourceType(source.getSourceType());
        // For example, the label "stock" gives the identifier "stock-id".
        connection.setIdentifier(label + "-id"); //$NON-NLS-1$
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        // A fresh repository id; elementNode later finds the item through getLastVersion with this
        // id.
        property.setId(factory.getNextId());
        property.setLabel(label);
        property.setDisplayName(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        DataServiceRESTMetadataFileConnectionItem item = DsrestFactory.eINSTANCE.createDataServiceRESTMetadataFileConnectionItem();
        item.setProperty(property);
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        item.setConnection(connection);
        // path is the folder below the REST root; the tests pass Path.EMPTY, which puts the item
        // directly under it.
        factory.create(item, path);
        IFile file = FileUtils.getProjectFile(item);
        // IFile.create fails if the file already exists, so a label can be stored only once per
        // project; force true lets it write even when the workspace and disk are out of sync.
        file.create(new ByteArrayInputStream(connection.getFileContent()), true, new NullProgressMonitor());
        // A reference resource with the json extension records the definition file on the item,
        // and the save below persists the item with it.
        ReferenceFileItem json = PropertiesFactory.eINSTANCE.createReferenceFileItem();
        json.setExtension("json"); //$NON-NLS-1$
        item.getReferenceResources().add(json);
        factory.save(item);
        return item;
    }

    /** The tree node of a stored item. */
    public static RepositoryNode elementNode(DataServiceRESTMetadataFileConnectionItem item) throws Exception {
        // Resolves the stored id to the view object of the item's newest version.
        IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getLastVersion(item.getProperty().getId());
        return new RepositoryNode(object, rootNode(), ENodeType.REPOSITORY_ELEMENT);
    }

    /**
     * Depth-first walk that includes the starting control itself; matches come in tree order, each
     * parent before its children.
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

    /**
     * Matches the button text exactly, mnemonic ampersands included, and returns the first match
     * in find order.
     */
    public static Button button(Control control, String text) {
        for (Button button : find(control, Button.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new IllegalArgumentException("No button " + text); //$NON-NLS-1$
    }

    /** Selects the radio button (and unselects its siblings), as a click does. */
    public static void choose(Button radio) {
        // Only siblings that are selected are cleared and notified, so their listeners see the
        // deselection before the new radio's selection, the order a real click produces.
        for (Control sibling : radio.getParent().getChildren()) {
            if (sibling instanceof Button && sibling != radio && ((Button) sibling).getSelection()) {
                ((Button) sibling).setSelection(false);
                sibling.notifyListeners(SWT.Selection, null);
            }
        }
        radio.setSelection(true);
        radio.notifyListeners(SWT.Selection, null);
    }

    public static void click(Button button) {
        // Fires the event whether or not the button is enabled or visible, so a test that depends
        // on enablement has to assert it itself.
        button.notifyListeners(SWT.Selection, null);
    }

    /**
     * Runs the action on the dialog holding a button of that text once the dialog runs its own event loop (it is
     * seen open on two ticks).
     */
    public static void whenOpen(String buttonText, java.util.function.Consumer<Button> action) {
        // 50 attempts 200 ms apart give the dialog about ten seconds to appear.
        whenOpen(Display.getDefault(), buttonText, action, 50, 0);
    }

    private static void whenOpen(Display display, String buttonText, java.util.function.Consumer<Button> action,
            int attempts, int seen) {
        // timerExec runs the check on the display thread, and each run schedules the next, so
        // polling advances only while some event loop is dispatching.
        display.timerExec(200, () -> {
            for (Shell shell : display.getShells()) {
                for (Button button : find(shell, Button.class)) {
                    // Visibility is tested for each candidate, so a hidden shell holding a button
                    // with that text is passed over.
                    if (shell.isVisible() && buttonText.equals(button.getText())) {
                        // The first sighting only raises seen and reschedules without using an
                        // attempt; the action runs on the next tick that still finds the button,
                        // for example a first sighting on tick 3 leads to the action on tick 4.
                        if (seen > 0) {
                            action.accept(button);
                        } else {
                            whenOpen(display, buttonText, action, attempts, seen + 1);
                        }
                        // Stops after the first match so the action runs once and no further check
                        // is scheduled.
                        return;
                    }
                }
            }
            // When attempts reach zero without a visible match, polling ends silently and the
            // action never runs.
            if (attempts > 0) {
                whenOpen(display, buttonText, action, attempts - 1, seen);
            }
        });
    }
}
