package org.talend.repository.remoteprovider;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jgit.api.Git;
import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.repository.ui.login.LoginHelper;

import host.Launcher;
import host.Workspace;
import host.admin.AdministrationServer;

/**
 * The host started on a workspace folder, and an administration server with two users (admin, other) on the
 * project Demo, whose storage is a folder; the repository context logged as admin.
 */
final class RemoteServerFixture {

    static final String ADMIN = "admin@company.com"; //$NON-NLS-1$

    static final String OTHER = "other@company.com"; //$NON-NLS-1$

    static final String PASSWORD = "secret"; //$NON-NLS-1$

    static File root;

    static File storage;

    static AdministrationServer server;

    static String url;

    private RemoteServerFixture() {
    }

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        root = Files.createTempDirectory("remoteprovider").toFile(); //$NON-NLS-1$
        File workspace = new File(root, "workspace"); //$NON-NLS-1$
        workspace.mkdirs();
        Workspace.setRoot(workspace);
        Launcher.start();
        storage = new File(root, "storage"); //$NON-NLS-1$
        // the storage of Demo is a git repository with one commit on master (the server makes branches in it)
        try (Git git = Git.init().setDirectory(storage).setInitialBranch("master").call()) { //$NON-NLS-1$
            Files.writeString(new File(storage, "README").toPath(), "Demo"); //$NON-NLS-1$ //$NON-NLS-2$
            git.add().addFilepattern("README").call(); //$NON-NLS-1$
            git.commit().setMessage("first").setAuthor("admin", ADMIN).setCommitter("admin", ADMIN).call(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        File data = new File(root, "admin"); //$NON-NLS-1$
        data.mkdirs();
        JSONObject url = new JSONObject().put("storage", "git").put("location", storage.toURI().toString()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .put("settings", new JSONObject().put("lockMode", 0).put("commitMode", 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        JSONObject state = new JSONObject()
                .put("users", new JSONArray().put(user(ADMIN, "Ada")).put(user(OTHER, "Otto"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .put("projects", new JSONArray().put(new JSONObject().put("id", 1).put("label", "Demo") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        .put("technicalLabel", "DEMO").put("type", "DI").put("author", ADMIN).put("url", url) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                        .put("authorizations", new JSONObject().put(ADMIN, "ReadWrite").put(OTHER, "ReadOnly")))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .put("repositories", new JSONObject() //$NON-NLS-1$
                        .put("artifact", new JSONObject().put("type", "NEXUS3").put("url", "http://127.0.0.1:1/nexus") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                                .put("username", "deployer").put("password", "nexus-pw").put("repositoryReleases", "releases") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                                .put("repositorySnapshots", "snapshots"))) //$NON-NLS-1$ //$NON-NLS-2$
                .put("studioUpdates", new JSONObject().put("1", new JSONObject().put("name", "8.0.2-R2024") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        .put("studioVersion", "8.0").put("updateUrl", "http://127.0.0.1:1/update") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        .put("releaseDate", "2024-03-01T00:00:00Z"))); //$NON-NLS-1$ //$NON-NLS-2$
        Files.writeString(new File(data, AdministrationServer.STATE_FILE).toPath(), state.toString());
        server = new AdministrationServer(data, "tac"); //$NON-NLS-1$
        RemoteServerFixture.url = server.start(0);
        logAs(ADMIN);
    }

    private static JSONObject user(String login, String firstName) {
        return new JSONObject().put("login", login).put("password", PASSWORD).put("firstName", firstName) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .put("lastName", "Tester"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The repository context of that user on the server, as the login screen leaves it. */
    static RepositoryContext logAs(String login) {
        RepositoryContext context = ProxyRepositoryFactory.getInstance().getRepositoryContext();
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(login);
        context.setUser(user);
        context.setClearPassword(PASSWORD);
        context.getFields().put(RemoteRepositoryFactory.ADMIN_URL_FIELD_NAME, url);
        context.getFields().put("branchSelection_DEMO", "master"); //$NON-NLS-1$ //$NON-NLS-2$
        ConnectionBean connection = new ConnectionBean();
        connection.setRepositoryId(LoginHelper.REMOTE_REPOSITORY_ID);
        connection.setUser(login);
        connection.setPassword(PASSWORD);
        connection.getDynamicFields().put(RemoteRepositoryFactory.ADMIN_URL_FIELD_NAME, url);
        LoginHelper.getInstance().setCurrentSelectedConnBean(connection);
        RemoteHandler.clean();
        ClientFactory.getInstance().clean();
        return context;
    }

    static RemoteRepositoryFactory factory;

    /** Logs off the project logged on by logon(), if any. */
    static synchronized void logoff() {
        if (factory != null) {
            ProxyRepositoryFactory.getInstance().logOffProject();
            factory = null;
        }
    }

    /** Logs on (once) to the project Demo as admin, as the host does with the project the server gives. */
    static synchronized RemoteRepositoryFactory logon() throws Exception {
        start();
        if (factory == null) {
            RepositoryContext context = logAs(ADMIN);
            IClient client = ClientFactory.getInstance().getClient(url);
            Project project = client.authenticate(new Project("Demo"), context.getUser(), PASSWORD); //$NON-NLS-1$
            factory = new RemoteRepositoryFactory();
            ProxyRepositoryFactory.getInstance().setRepositoryFactoryFromProvider(factory);
            ProxyRepositoryFactory.getInstance().logOnProject(project, new NullProgressMonitor());
        }
        return factory;
    }

    /** Changes the saved state of the server (read again at each request). */
    static void changeState(java.util.function.Consumer<JSONObject> change) throws Exception {
        JSONObject state = state();
        change.accept(state);
        Files.writeString(new File(new File(root, "admin"), AdministrationServer.STATE_FILE).toPath(), state.toString()); //$NON-NLS-1$
    }

    /** The saved state of the server. */
    static JSONObject state() throws Exception {
        return new JSONObject(Files.readString(new File(new File(root, "admin"), AdministrationServer.STATE_FILE).toPath())); //$NON-NLS-1$
    }
}
