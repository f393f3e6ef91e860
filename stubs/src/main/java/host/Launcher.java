// The start of the program, in the host's place: starts the OSGi framework on the one class path (every part a
// bundle, see Framework), logs on to a local project of a workspace folder (running the registered migration tasks),
// then runs the Eclipse workbench, whose window shows the repository tree; with --action ID --node PATH, runs one
// registered repository action on one node in that window and exits.
//
// Arguments: --workspace DIR (default ./workspace) --project NAME [--create] [--user LOGIN]
//            [--action ID --node PATH] [--screenshot FILE]
// PATH is the labels from the project's tree, e.g. "Job Designs/samples/sample_job".
package host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.BusinessException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;

public final class Launcher {

    private static volatile boolean started;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        String workspace = "workspace"; //$NON-NLS-1$
        String project = null;
        String user = System.getProperty("user.name", "user") + "@local"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String action = null;
        String node = null;
        String screenshot = null;
        boolean create = false;
        String remote = null;
        String password = ""; //$NON-NLS-1$
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
            case "--workspace": //$NON-NLS-1$
                workspace = args[++i];
                break;
            case "--project": //$NON-NLS-1$
                project = args[++i];
                break;
            case "--user": //$NON-NLS-1$
                user = args[++i];
                break;
            case "--action": //$NON-NLS-1$
                action = args[++i];
                break;
            case "--node": //$NON-NLS-1$
                node = args[++i];
                break;
            case "--screenshot": //$NON-NLS-1$
                screenshot = args[++i];
                break;
            case "--remote": //$NON-NLS-1$
                remote = args[++i];
                break;
            case "--password": //$NON-NLS-1$
                password = args[++i];
                break;
            case "--create": //$NON-NLS-1$
                create = true;
                break;
            default:
                System.err.println("Unknown argument " + args[i]); //$NON-NLS-1$
                System.exit(1);
            }
        }
        if (project == null) {
            System.err.println("Usage: --workspace DIR --project NAME [--create] [--user LOGIN] [--remote URL --password PW] [--action ID --node PATH]"); //$NON-NLS-1$
            System.exit(1);
        }
        new File(workspace).mkdirs();
        Workspace.setRoot(new File(workspace));
        start();
        if (remote != null) {
            // a remote project: the administration server lists the projects, behind the host's licence check
            try {
                logonRemote(new File(workspace), remote, project, user, password);
            } catch (org.talend.commons.exception.BusinessException e) {
                System.err.println("The administration server at " + remote + " lists no project here: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
                System.exit(3);
            }
        } else {
            logon(new File(workspace), project, user, create);
        }
        String actionId = action;
        String nodePath = node;
        String picture = screenshot;
        int[] code = { 0 };
        runWorkbench(() -> {
            Display display = PlatformUI.getWorkbench().getDisplay();
            if (actionId != null) {
                try {
                    boolean ran = HostWindow.runAction(actionId, nodePath);
                    System.out.println(ran ? "Ran " + actionId + " on " + nodePath : "Could not run " + actionId + " on " + nodePath); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    code[0] = ran ? 0 : 2;
                } catch (Throwable t) {
                    t.printStackTrace();
                    code[0] = 1;
                }
                PlatformUI.getWorkbench().close();
            } else if (picture != null) {
                String menuNode = System.getProperty("host.menuNode"); //$NON-NLS-1$
                if (menuNode != null) {
                    HostWindow.showContextMenu(findNode(menuNode));
                }
                display.timerExec(1500, () -> {
                    HostWindow.capture(display, new File(picture));
                    PlatformUI.getWorkbench().close();
                });
            }
        });
        System.exit(code[0]);
    }

    /**
     * Runs the Eclipse workbench on this thread until it is closed: its window opens on the host's perspective, then
     * afterStartup runs on the UI thread.
     */
    public static void runWorkbench(Runnable afterStartup) {
        start();
        PlatformUI.createAndRunWorkbench(PlatformUI.createDisplay(), new HostWindow.Advisor(afterStartup));
    }

    /** Starts the workbench on a thread of its own and returns once its window shows (for tests). */
    public static Display startWorkbench() throws InterruptedException {
        CountDownLatch up = new CountDownLatch(1);
        Thread ui = new Thread(() -> runWorkbench(up::countDown), "workbench"); //$NON-NLS-1$
        ui.setDaemon(true);
        ui.start();
        up.await();
        Display display = PlatformUI.getWorkbench().getDisplay();
        // the JVM's exit can wait for ever on the X display that the UI thread is in a call of: the workbench closes first,
        // as the start's does
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                display.asyncExec(() -> PlatformUI.getWorkbench().close());
                ui.join(20000);
            } catch (Exception e) {
                // the display is gone: the UI thread has ended
            }
        }));
        return display;
    }

    /**
     * Runs a step on the workbench's UI thread and hands on what it returns or throws once the UI thread has run what
     * the step posted to it (for tests).
     */
    public static <T> T inWorkbench(Callable<T> step) throws Exception {
        Object[] result = new Object[2];
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                result[0] = step.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        // what the step left to the UI thread (the repository view's reading of a change) runs before the test goes on,
        // unless the step closes the workbench (on the UI thread itself, that is the caller's to run)
        CountDownLatch left = new CountDownLatch(1);
        if (Display.getCurrent() == null && PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().getDisplay().isDisposed()) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(left::countDown);
            while (!left.await(100, TimeUnit.MILLISECONDS) && PlatformUI.isWorkbenchRunning()
                    && !PlatformUI.getWorkbench().isClosing()) {
                // the UI thread is still at it
            }
        }
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        } else if (result[1] instanceof Error) {
            throw (Error) result[1];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * Starts the host on the current class path: the OSGi framework with every bundle, its Eclipse workspace in the
     * workspace folder chosen (a new temporary one when none is). Runs once.
     */
    public static void start() {
        if (started) {
            return;
        }
        synchronized (Launcher.class) {
            if (started) {
                return;
            }
            started = true;
            File eclipseWorkspace = Workspace.isChosen() ? Workspace.getRoot() : null;
            try {
                if (eclipseWorkspace == null) {
                    eclipseWorkspace = java.nio.file.Files.createTempDirectory("host-workspace").toFile(); //$NON-NLS-1$
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            Framework.start(eclipseWorkspace);
        }
    }

    /**
     * Logs on to the local project of that label (or technical label) in the workspace folder, as the host does;
     * with create, makes it (with sample items) when it is not there.
     */
    public static Project logon(File workspace, String projectLabel, String login, boolean create) throws Exception {
        Workspace.setRoot(workspace);
        workspace.mkdirs();
        start();
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // the project logged on before is logged off first (making the sample project leaves none in the context)
        if (factory.getRepositoryContext().getProject() != null) {
            factory.logOffProject();
        }
        Migrations.runOnWorkspace();
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(login);
        factory.getRepositoryContext().setUser(user);
        Project project = find(projectLabel);
        if (project == null) {
            if (!create) {
                throw new BusinessException("No project " + projectLabel + " in " + workspace); //$NON-NLS-1$ //$NON-NLS-2$
            }
            project = SampleProject.create(projectLabel, user);
        } else {
            factory.getRepositoryContext().setUser(projectUser(factory, project, user));
        }
        ProjectRepositoryNode.getInstance().cleanup();
        IProgressMonitor monitor = new NullProgressMonitor();
        factory.logOnProject(project, monitor);
        return project;
    }

    /**
     * Logs on, as the login screen does, to a project of the administration server at that url: its provider is the
     * repository provider "remote", which lists the projects of the server (behind the host's licence check).
     */
    public static Project logonRemote(File workspace, String url, String projectLabel, String login, String password)
            throws Exception {
        Workspace.setRoot(workspace);
        workspace.mkdirs();
        start();
        Migrations.runOnWorkspace();
        org.talend.core.model.general.ConnectionBean connection = new org.talend.core.model.general.ConnectionBean();
        connection.setRepositoryId(org.talend.repository.ui.login.LoginHelper.REMOTE_REPOSITORY_ID);
        connection.setUser(login);
        connection.setPassword(password);
        connection.getDynamicFields().put("url", url); //$NON-NLS-1$
        org.talend.repository.ui.login.LoginHelper.getInstance().setCurrentSelectedConnBean(connection);
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(login);
        factory.getRepositoryContext().setUser(user);
        factory.getRepositoryContext().setClearPassword(password);
        factory.getRepositoryContext().getFields().put("url", url); //$NON-NLS-1$
        factory.setRepositoryFactoryFromProvider(RepositoryProviders.create(org.talend.repository.ui.login.LoginHelper.REMOTE_REPOSITORY_ID));
        Project project = find(projectLabel);
        if (project == null) {
            throw new BusinessException("No project " + projectLabel + " on " + url); //$NON-NLS-1$ //$NON-NLS-2$
        }
        ProjectRepositoryNode.getInstance().cleanup();
        factory.logOnProject(project, new NullProgressMonitor());
        return project;
    }

    /**
     * The user of that login kept in the project's file, as its author is when it is made; a user new to the project
     * is added to it. The items made then refer to their author there.
     */
    private static User projectUser(ProxyRepositoryFactory factory, Project project, User user) throws Exception {
        for (EObject o : project.getEmfProject().eResource().getContents()) {
            if (o instanceof User && user.getLogin().equals(((User) o).getLogin())) {
                return (User) o;
            }
        }
        project.getEmfProject().eResource().getContents().add(user);
        factory.saveProject(project);
        return user;
    }

    private static Project find(String label) throws Exception {
        for (Project p : ProxyRepositoryFactory.getInstance().readProject()) {
            if (label.equals(p.getLabel()) || label.equalsIgnoreCase(p.getTechnicalLabel())) {
                return p;
            }
        }
        return null;
    }

    /** The node of the current project's tree at that path of labels, or null. */
    public static RepositoryNode findNode(String path) {
        ProjectRepositoryNode root = ProjectRepositoryNode.getInstance();
        root.initialize();
        RepositoryNode node = root;
        for (String segment : path.split("/")) { //$NON-NLS-1$
            RepositoryNode next = null;
            for (IRepositoryNode child : node.getChildren()) {
                if (segment.equals(child.getLabel())) {
                    next = (RepositoryNode) child;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
        }
        return node;
    }

    /** The labels of every node below the root, as paths (for listings and tests). */
    public static List<String> listTree() {
        List<String> result = new ArrayList<>();
        ProjectRepositoryNode root = ProjectRepositoryNode.getInstance();
        root.initialize();
        list(root, "", result); //$NON-NLS-1$
        return result;
    }

    private static void list(IRepositoryNode node, String prefix, List<String> result) {
        for (IRepositoryNode child : node.getChildren()) {
            String path = prefix + child.getLabel();
            result.add(path);
            list(child, path + "/", result); //$NON-NLS-1$
        }
    }
}
