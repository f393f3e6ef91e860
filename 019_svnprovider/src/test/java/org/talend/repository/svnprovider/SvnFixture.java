package org.talend.repository.svnprovider;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.repository.ProjectManager;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;
import org.talend.repository.remoteprovider.UserAuthenticationInfo;
import org.talend.repository.remoteprovider.UserAuthenticationInfoHelper;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.SVNClientInterface;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import host.Launcher;
import host.Workspace;
import host.admin.AdministrationServer;

/**
 * The host started on a workspace folder; an svn repository in a folder (file:// URL) with trunk, branches and tags,
 * trunk holding the project Demo as the local factory writes it; an administration server knowing that project with
 * the repository as its svn location; logged on as admin, whose svn credentials are the user's.
 */
final class SvnFixture {

    static File root;

    static String url;

    static final String ADMIN = "admin@company.com"; //$NON-NLS-1$

    static final String SVN_USER = "tester"; //$NON-NLS-1$

    static final String PASSWORD = "secret"; //$NON-NLS-1$

    static String adminUrl;

    private static AdministrationServer server;

    private SvnFixture() {
    }

    /** False for a test in the workbench window, which is no command-line run. */
    static boolean headless = true;

    static synchronized void start() throws Exception {
        if (root != null) {
            return;
        }
        // a command-line (headless) run: no workbench to wait for, so every work unit commits at its end
        System.setProperty("java.awt.headless", String.valueOf(headless)); //$NON-NLS-1$
        root = Files.createTempDirectory("svnprovider").toFile(); //$NON-NLS-1$
        File workspace = new File(root, "workspace"); //$NON-NLS-1$
        Workspace.setRoot(workspace);
        Launcher.start();
        File seed = new File(root, "seed"); //$NON-NLS-1$
        Workspace.setRoot(seed);
        Project demo = new Project("Demo"); //$NON-NLS-1$
        demo.setLanguage("java"); //$NON-NLS-1$
        User author = PropertiesFactory.eINSTANCE.createUser();
        author.setLogin(ADMIN);
        LocalRepositoryFactory local = new LocalRepositoryFactory();
        local.createProject(author, PASSWORD, demo);
        // a project kept in a remote storage is not a local one
        demo.getEmfProject().setLocal(false);
        local.saveProject(demo);
        FSRepositoryFactory.setup();
        url = SVNRepositoryFactory.createLocalRepository(new File(root, "repo"), true, false).toString(); //$NON-NLS-1$
        SVNClientInterface client = SvnHandlerFactory.createSvnClient();
        client.mkdir(new String[] { url + "/trunk", url + "/branches", url + "/tags" }, "layout"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        client.doImport(new File(seed, "DEMO").getPath(), url + "/trunk", "Demo", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        SvnHandlerFactory.cleanSvnClient(client);
        workspace.mkdirs();
        Workspace.setRoot(workspace);
        File data = new File(root, "admin"); //$NON-NLS-1$
        data.mkdirs();
        JSONObject projectUrl = new JSONObject().put("storage", "svn").put("location", url) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .put("login", SVN_USER).put("passwd", PASSWORD) //$NON-NLS-1$ //$NON-NLS-2$
                .put("settings", new JSONObject().put("lockMode", 0).put("commitMode", 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JSONObject state = new JSONObject()
                .put("users", new JSONArray().put(new JSONObject().put("login", ADMIN).put("password", PASSWORD) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        .put("firstName", "Ada").put("lastName", "Tester"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                .put("projects", new JSONArray().put(new JSONObject().put("id", 1).put("label", "Demo") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        .put("technicalLabel", "DEMO").put("type", "DI").put("author", ADMIN).put("url", projectUrl) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                        .put("authorizations", new JSONObject().put(ADMIN, "ReadWrite")))); //$NON-NLS-1$ //$NON-NLS-2$
        Files.writeString(new File(data, AdministrationServer.STATE_FILE).toPath(), state.toString());
        server = new AdministrationServer(data, "tac"); //$NON-NLS-1$
        adminUrl = server.start(0);
        GlobalServiceRegister.getDefault().registerService(IGITNavigatorService.class, new NoNavigator());
    }

    /**
     * The branch navigator of the repository view is the git UI part's, which this module does not bring; the remote
     * base factory asks it for the mode. This one shows nothing and is in the standard mode.
     */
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

    /** Logs on to Demo on that branch through the svn factory, as the remote factory does once the server let the user in. */
    static SvnRepositoryFactory logon(String branch) throws Exception {
        start();
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        if (proxy.getRepositoryContext().getProject() != null) {
            proxy.logOffProject();
        }
        RepositoryContext context = proxy.getRepositoryContext();
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(ADMIN);
        user.setAuthenticationInfo(UserAuthenticationInfoHelper.toAuthenticationInfo(new UserAuthenticationInfo(SVN_USER, PASSWORD)));
        context.setUser(user);
        context.setClearPassword(PASSWORD);
        context.getFields().put(RemoteRepositoryFactory.ADMIN_URL_FIELD_NAME, adminUrl);
        RemoteHandler.clean();
        ClientFactory.getInstance().clean();
        Project project = ClientFactory.getInstance().getClient(adminUrl).authenticate(new Project("Demo"), user, PASSWORD); //$NON-NLS-1$
        SvnRepositoryFactory factory = new SvnRepositoryFactory();
        proxy.setRepositoryFactoryFromProvider(factory);
        ProjectManager.getInstance().addProject(project);
        context.setProject(project);
        ProjectManager.getInstance().setMainProjectBranch(project, branch);
        factory.initProjectRepository(project, branch);
        proxy.logOnProject(project, new NullProgressMonitor());
        return factory;
    }

    static ProcessItem job(String label) {
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        item.setProcess(TalendFileFactory.eINSTANCE.createProcessType());
        item.getProcess().setParameters(TalendFileFactory.eINSTANCE.createParametersType());
        return item;
    }

    /** The names of the entries of that folder of the repository, at HEAD. */
    static Set<String> remoteFiles(String folder) throws Exception {
        SVNClientInterface client = SvnHandlerFactory.createSvnClient();
        try {
            Set<String> names = new HashSet<>();
            for (DirEntry entry : client.list(url + "/" + folder, Revision.HEAD, false)) { //$NON-NLS-1$
                names.add(entry.getPath());
            }
            return names;
        } finally {
            SvnHandlerFactory.cleanSvnClient(client);
        }
    }

    /** The folder of the project in the workspace (its working copy). */
    static File localProject() {
        return new File(Workspace.getRoot(), "DEMO"); //$NON-NLS-1$
    }

    private static int copies;

    /** A new working copy of that branch, outside the workspace. */
    static File otherWorkingCopy(String branch) throws Exception {
        File other = new File(root, "other" + (++copies)); //$NON-NLS-1$
        SVNClientInterface client = SvnHandlerFactory.createSvnClient();
        try {
            client.checkout(url + "/" + branch, other.getPath(), Revision.HEAD, true); //$NON-NLS-1$
        } finally {
            SvnHandlerFactory.cleanSvnClient(client);
        }
        return other;
    }

    /** Adds (when new) and commits that file of a working copy. */
    static void commit(File workingCopy, String file) throws Exception {
        SVNClientInterface client = SvnHandlerFactory.createSvnClient();
        try {
            String path = new File(workingCopy, file).getPath();
            if (!client.singleStatus(path, false).isManaged()) {
                client.add(path, 3, false, false, true);
            }
            client.commit(new String[] { path }, "from another working copy", 0, false, false, null, null); //$NON-NLS-1$
        } finally {
            SvnHandlerFactory.cleanSvnClient(client);
        }
    }

    /** Copies a branch of the repository to another path of it. */
    static void branch(String from, String to) throws Exception {
        SVNClientInterface client = SvnHandlerFactory.createSvnClient();
        try {
            client.copy(url + "/" + from, url + "/" + to, "branch " + to, Revision.HEAD); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } finally {
            SvnHandlerFactory.cleanSvnClient(client);
        }
    }

    /** Makes that folder in the repository. */
    static void mkdir(String folder) throws Exception {
        SVNClientInterface client = SvnHandlerFactory.createSvnClient();
        try {
            client.mkdir(new String[] { url + "/" + folder }, "mkdir " + folder); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            SvnHandlerFactory.cleanSvnClient(client);
        }
    }
}
