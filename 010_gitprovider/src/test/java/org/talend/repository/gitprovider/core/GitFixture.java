package org.talend.repository.gitprovider.core;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.widgets.Composite;
import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.remoteprovider.AbstractRemoteProviderRepositoryFactory;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;

import host.Launcher;
import host.Workspace;
import host.admin.AdministrationServer;

/**
 * The host started on a workspace folder; a bare git repository in a folder (the remote) holding the project Demo;
 * an administration server knowing that project with the remote as its git location; logged on as admin.
 */
final class GitFixture {

    static final String ADMIN = "admin@company.com"; //$NON-NLS-1$

    static final String PASSWORD = "secret"; //$NON-NLS-1$

    static File root;

    static File remote;

    static String url;

    private static AdministrationServer server;

    private GitFixture() {
    }

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        root = Files.createTempDirectory("gitprovider").toFile(); //$NON-NLS-1$
        Launcher.start();
        // the project as the local factory writes it, committed in a first clone and pushed to the remote
        File seed = new File(root, "seed"); //$NON-NLS-1$
        Workspace.setRoot(seed);
        Project demo = new Project("Demo"); //$NON-NLS-1$
        demo.setLanguage("java"); //$NON-NLS-1$
        new LocalRepositoryFactory().createProject(demo);
        // a generated folder that older versions committed and that a migration task takes out of the index
        new File(seed, "DEMO/poms").mkdirs(); //$NON-NLS-1$
        Files.writeString(new File(seed, "DEMO/poms/pom.xml").toPath(), "<project/>"); //$NON-NLS-1$ //$NON-NLS-2$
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
        server = new AdministrationServer(data, "tac"); //$NON-NLS-1$
        url = server.start(0);
        GlobalServiceRegister.getDefault().registerService(IGITNavigatorService.class, new NoNavigator());
        GlobalServiceRegister.getDefault().registerService(IGITUIContentService.class, new NoUserInterface());
    }

    /**
     * The questions and views of the git UI part, without that part: nothing to refresh, no commit wizard, every
     * question answered with its default button.
     */
    private static final class NoUserInterface implements IGITUIContentService {

        @Override
        public String createCommitWizard(GitHandler gh, Collection<String> filesToCommit, boolean commit,
                AbstractRemoteProviderRepositoryFactory repositoryFactory, String defaultComment, boolean useSelection,
                boolean showLogTab, Collection<IFile> filesToAdd, String message) {
            return null;
        }

        @Override
        public void refreshRepositoryViewContentDescription() {
        }

        @Override
        public void refreshRepositoryView() {
        }

        @Override
        public void refreshHistoryView() {
        }

        @Override
        public void throwErrorMessageBox(String message) {
            throw new IllegalStateException(message);
        }

        @Override
        public boolean checkAndCommit(GitHandler gitHandler, String message, boolean showWarning) {
            return true;
        }

        @Override
        public boolean checkAndCommit(GitHandler gitHandler, String message) {
            return true;
        }

        @Override
        public int askUser(String title, String message, String exMsg, String[] buttons, int defaultButton) {
            return defaultButton;
        }

        @Override
        public String askSshUserName(URIish uri) {
            return uri.getUser();
        }

        @Override
        public boolean openMessageDialog(int kind, String title, String message) {
            return true;
        }
    }

    /**
     * The branch navigator of the repository view is the git UI part's; without that part, the engine sees a navigator
     * that shows nothing, in the legacy mode when the system property studio.git.mode.remote asks for it (as the UI part
     * decides on a non-cloud connection).
     */
    private static final class NoNavigator implements IGITNavigatorService {

        @Override
        public void createGitNavigator(Composite parent, String viewSiteId) {
        }

        @Override
        public boolean isLegacyMode() {
            return Boolean.getBoolean("studio.git.mode.remote"); //$NON-NLS-1$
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

    /** Logs on to Demo (on its default branch) as the host does once the server has let the user in. */
    static GitRepositoryFactory logon() throws Exception {
        return logon(null);
    }

    /** Logs on to Demo on that branch (the logon dialog's choice; the default branch when null). */
    static GitRepositoryFactory logon(String branch) throws Exception {
        start();
        RepositoryContext context = ProxyRepositoryFactory.getInstance().getRepositoryContext();
        if (context.getProject() != null) {
            ProxyRepositoryFactory.getInstance().logOffProject();
        }
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(ADMIN);
        context.setUser(user);
        context.setClearPassword(PASSWORD);
        context.getFields().put(RemoteRepositoryFactory.ADMIN_URL_FIELD_NAME, url);
        RemoteHandler.clean();
        ClientFactory.getInstance().clean();
        Project project = ClientFactory.getInstance().getClient(url).authenticate(new Project("Demo"), user, PASSWORD); //$NON-NLS-1$
        if (branch != null) {
            org.talend.repository.ProjectManager.getInstance().setMainProjectBranch(project, branch);
        }
        // the host's logon of a remote project: the remote factory takes the git factory registered for the storage
        RemoteRepositoryFactory remoteFactory = new RemoteRepositoryFactory();
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        proxy.setRepositoryFactoryFromProvider(remoteFactory);
        proxy.logOnProject(project, new NullProgressMonitor());
        GitRepositoryFactory factory = (GitRepositoryFactory) remoteFactory.getDelegateRepositoryFactory();
        return factory;
    }
}
