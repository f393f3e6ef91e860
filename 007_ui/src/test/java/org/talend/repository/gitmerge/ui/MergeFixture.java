package org.talend.repository.gitmerge.ui;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.ProjectDataJsonProvider;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.gitmerge.services.AbstractMergeResult;
import org.talend.repository.gitmerge.services.IConflictResolvedAction;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;

import host.Launcher;
import host.Workspace;
import host.admin.AdministrationServer;

/**
 * The host started on a workspace folder with the git project Demo (a job, "job1", a deleted job and a plain file)
 * whose remote is a bare repository in a folder, known to an administration server on this machine; logged on as its
 * admin. A second clone of the remote ("other") plays the other user.
 */
public final class MergeFixture {

    public static final String ADMIN = "admin@company.com"; //$NON-NLS-1$

    private static final String PASSWORD = "secret"; //$NON-NLS-1$

    public static final String JOB_PROPERTIES = "DEMO/process/job1_0.1.properties"; //$NON-NLS-1$

    public static final String README = "DEMO/readme.txt"; //$NON-NLS-1$

    public static File root;

    public static File remote;

    /** The id of the job of the project that is in its recycle bin. */
    public static String deletedJobId;

    private static String url;

    private static int clones;

    private MergeFixture() {
    }

    private static synchronized void start() throws Exception {
        start(true);
    }

    /**
     * The host with the workbench on its own UI thread (a user at the window answers the program), then the logon to
     * the project: the display is the workbench's.
     */
    public static void startWorkbench() throws Exception {
        start(false);
    }

    private static synchronized void start(boolean headless) throws Exception {
        if (url != null) {
            return;
        }
        if (headless) {
            // no user here: the host's waits for its jobs join them instead of running the event loop
            System.setProperty("java.awt.headless", "true"); //$NON-NLS-1$
            Display.getDefault();
        }
        root = Files.createTempDirectory("gitmerge").toFile(); //$NON-NLS-1$
        Launcher.start();
        File seed = new File(root, "seed"); //$NON-NLS-1$
        Workspace.setRoot(seed);
        LocalRepositoryFactory local = new LocalRepositoryFactory();
        Project demo = new Project("Demo"); //$NON-NLS-1$
        demo.setLanguage("java"); //$NON-NLS-1$
        Project seedProject = local.createProject(demo);
        local.create(seedProject, job("job1", "base"), Path.EMPTY); //$NON-NLS-1$ //$NON-NLS-2$
        ProcessItem binned = job("binned_job", "deleted"); //$NON-NLS-1$ //$NON-NLS-2$
        binned.getState().setDeleted(true);
        local.create(seedProject, binned, Path.EMPTY);
        deletedJobId = binned.getProperty().getId();
        RoutineItem routine = PropertiesFactory.eINSTANCE.createRoutineItem();
        routine.setProperty(job("TalendDate", "base").getProperty()); //$NON-NLS-1$ //$NON-NLS-2$
        routine.setState(PropertiesFactory.eINSTANCE.createItemState());
        routine.setBuiltIn(true);
        local.create(seedProject, routine, Path.EMPTY);
        // the relations and migration tasks index every project keeps in its settings
        ProjectDataJsonProvider.saveProjectData(seedProject.getEmfProject(),
                ProjectDataJsonProvider.CONTENT_RELATIONSHIPS | ProjectDataJsonProvider.CONTENT_MIGRATIONTASK);
        Files.writeString(new File(seed, README).toPath(), "line 1\nline 2\nline 3\n"); //$NON-NLS-1$
        remote = new File(root, "remote.git"); //$NON-NLS-1$
        try (Git git = Git.init().setDirectory(seed).setInitialBranch("master").call()) { //$NON-NLS-1$
            git.add().addFilepattern("DEMO").call(); //$NON-NLS-1$
            git.commit().setMessage("Demo").setAuthor("admin", ADMIN).setCommitter("admin", ADMIN).call(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        Git.cloneRepository().setBare(true).setURI(seed.toURI().toString()).setDirectory(remote).call().close();
        File workspace = new File(root, "workspace"); //$NON-NLS-1$
        workspace.mkdirs();
        Workspace.setRoot(workspace);
        Launcher.start();
        File data = new File(root, "admin"); //$NON-NLS-1$
        data.mkdirs();
        JSONObject projectUrl = new JSONObject().put("storage", "git").put("location", remote.toURI().toString()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .put("settings", new JSONObject().put("lockMode", 0).put("commitMode", 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JSONObject state = new JSONObject()
                .put("users", new JSONArray().put(new JSONObject().put("login", ADMIN).put("password", PASSWORD) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        .put("firstName", "Ada").put("lastName", "Tester"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                .put("projects", new JSONArray().put(new JSONObject().put("id", 1).put("label", "Demo") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        .put("technicalLabel", "DEMO").put("type", "DI").put("author", ADMIN).put("url", projectUrl) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                        .put("authorizations", new JSONObject().put(ADMIN, "ReadWrite")))); //$NON-NLS-1$ //$NON-NLS-2$
        Files.writeString(new File(data, AdministrationServer.STATE_FILE).toPath(), state.toString());
        AdministrationServer server = new AdministrationServer(data, "tac"); //$NON-NLS-1$
        String serverUrl = server.start(0);
        if (!headless) {
            Launcher.startWorkbench();
        }
        if (!GlobalServiceRegister.getDefault().isServiceRegistered(IGITNavigatorService.class)) {
            GlobalServiceRegister.getDefault().registerService(IGITNavigatorService.class, new NoNavigator());
        }
        if (headless) {
            logon(serverUrl);
        } else {
            // the manual commit mode is told once, with the staging view it opens
            WorkbenchSteps.answer("Commit mode", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
            // on the UI thread, as the host's login: what the logon hands the display runs after it
            Launcher.inWorkbench(() -> {
                logon(serverUrl);
                RepositoryManagerHelper.findRepositoryView().refresh();
                return null;
            });
        }
        url = serverUrl;
        if (!headless) {
            // what the logon wrote, committed and pushed as the user does in the staging view before a pull
            Git git = handler().getGit();
            git.add().addFilepattern("DEMO").call(); //$NON-NLS-1$
            git.commit().setMessage("Logon").setAuthor("admin", ADMIN).setCommitter("admin", ADMIN).call(); //$NON-NLS-1$ //$NON-NLS-2$
            git.push().call();
        }
    }

    /** The job of that label, with that purpose. */
    public static ProcessItem job(String label, String purpose) {
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        property.setPurpose(purpose);
        item.setProperty(property);
        ItemState state = PropertiesFactory.eINSTANCE.createItemState();
        item.setState(state);
        item.setProcess(TalendFileFactory.eINSTANCE.createProcessType());
        item.getProcess().setParameters(TalendFileFactory.eINSTANCE.createParametersType());
        return item;
    }

    /** Logs on to Demo on master, as the host does once the server let the user in. */
    private static void logon(String serverUrl) throws Exception {
        RepositoryContext context = ProxyRepositoryFactory.getInstance().getRepositoryContext();
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(ADMIN);
        context.setUser(user);
        context.setClearPassword(PASSWORD);
        context.getFields().put(RemoteRepositoryFactory.ADMIN_URL_FIELD_NAME, serverUrl);
        RemoteHandler.clean();
        ClientFactory.getInstance().clean();
        Project project = ClientFactory.getInstance().getClient(serverUrl).authenticate(new Project("Demo"), user, PASSWORD); //$NON-NLS-1$
        // the host's logon of a remote project: the remote factory takes the git factory registered for the storage
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        proxy.setRepositoryFactoryFromProvider(new RemoteRepositoryFactory());
        proxy.logOnProject(project, new NullProgressMonitor());
    }

    /** The git handler of the logged-on project (started on first use). */
    public static GitHandler handler() throws Exception {
        start();
        return GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
    }

    /** A new clone of the remote, as another user's. */
    public static Git cloneRemote() throws Exception {
        start();
        return Git.cloneRepository().setURI(remote.toURI().toString()).setDirectory(new File(root, "other" + clones++)).call(); //$NON-NLS-1$
    }

    /**
     * Makes the same file conflict: another clone pushes its content, ours commits its own, then ours fetches and merges
     * the remote branch as a pull does. The merge, as the git engine hands it to the merge UI.
     */
    public static MergeInfo conflict(String path, String ours, String theirs) throws Exception {
        return conflict(Map.of(path, ours), Map.of(path, theirs));
    }

    /** The same, of several files: each path with our and their content. */
    public static MergeInfo conflict(Map<String, String> ours, Map<String, String> theirs) throws Exception {
        Git git = diverge(ours, theirs);
        git.fetch().call();
        MergeResult result = git.merge().include(git.getRepository().resolve("refs/remotes/origin/master")).call(); //$NON-NLS-1$
        return new MergeInfo(result, "master", "origin/master", true); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Another clone pushes its content of the files, ours commits its own (a pull is to come); answers our git. */
    public static Git diverge(Map<String, String> ours, Map<String, String> theirs) throws Exception {
        try (Git other = cloneRemote()) {
            for (Map.Entry<String, String> file : theirs.entrySet()) {
                write(new File(other.getRepository().getWorkTree(), file.getKey()), file.getValue());
                other.add().addFilepattern(file.getKey()).call();
            }
            other.commit().setMessage("theirs").setAuthor("other", "other@company.com").call(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            other.push().call();
        }
        Git git = handler().getGit();
        for (Map.Entry<String, String> file : ours.entrySet()) {
            write(new File(git.getRepository().getWorkTree(), file.getKey()), file.getValue());
            git.add().addFilepattern(file.getKey()).call();
        }
        git.commit().setMessage("ours").setAuthor("admin", ADMIN).setCommitter("admin", ADMIN).call(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return git;
    }

    private static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
    }

    /** Drops the merge in progress, if any, and our commits: the work tree and index as the remote branch is. */
    public static void abortMerge() throws Exception {
        Git git = handler().getGit();
        git.fetch().call();
        git.reset().setMode(org.eclipse.jgit.api.ResetCommand.ResetType.HARD).setRef("refs/remotes/origin/master").call(); //$NON-NLS-1$
    }

    /** True once HEAD is a merge commit, else null (for a wait). */
    public static Boolean mergeCommitted() throws Exception {
        Repository repository = handler().getRepository();
        try (RevWalk walk = new RevWalk(repository)) {
            return walk.parseCommit(repository.resolve("HEAD")).getParentCount() == 2 ? Boolean.TRUE : null; //$NON-NLS-1$
        }
    }

    /** The content of a file of the work tree. */
    public static String read(String path) throws Exception {
        return Files.readString(new File(handler().getRepository().getWorkTree(), path).toPath());
    }

    /** The branch navigator of the repository view is the git UI part's; without it, a standard-mode one. */
    private static final class NoNavigator implements IGITNavigatorService {

        @Override
        public void createGitNavigator(Composite parent, String viewSiteId) {
        }

        @Override
        public boolean isLegacyMode() {
            return false;
        }

        @Override
        public void addGitEventListener(Object gitHandler) {
        }

        @Override
        public void removeGitEventListener(Object gitHandler) {
        }

        @Override
        public void checkStagingView(String perspectiveId) {
        }

        @Override
        public void refreshForTagMode() {
        }

        @Override
        public void offline(Supplier<Boolean> reconnectSupplier) {
        }
    }

    /** The resolved action of a merge, as the merge UI service is; records what it is told. */
    public static final class Recorder implements IConflictResolvedAction {

        public boolean filesGenerated;

        public AbstractMergeResult result;

        @Override
        public void onConflictResolveStart() {
        }

        @Override
        public void onConflictFilesGenerated() {
            filesGenerated = true;
        }

        @Override
        public void onConflictResolved(AbstractMergeResult mergeResult) {
            result = mergeResult;
        }
    }
}
