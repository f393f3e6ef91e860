package org.talend.repository.view.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jgit.api.Git;
import org.eclipse.swt.widgets.TreeItem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.User;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;

import host.Launcher;
import host.Workspace;
import host.admin.AdministrationServer;

/**
 * A git project of the administration server referring to Lib, logged on as the host does once the server has let the
 * user in: the repository view of the workbench window shows Lib under Referenced projects.
 */
@Tag("workbench")
class RefProjectWorkbenchTest {

    private static final String ADMIN = "admin@company.com"; //$NON-NLS-1$

    private static final String PASSWORD = "secret"; //$NON-NLS-1$

    @BeforeAll
    static void start() throws Exception {
        // the git engine's logon as its tests run it: headless, no dialog asks the user
        System.setProperty("java.awt.headless", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("junit.test", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        File root = Files.createTempDirectory("refproject").toFile(); //$NON-NLS-1$
        Launcher.start();
        // Demo and Lib, projects of the server (not local), each in a bare git repository of its own
        JSONArray projects = new JSONArray();
        for (String label : new String[] { "Demo", "Lib" }) { //$NON-NLS-1$ //$NON-NLS-2$
            File seed = new File(root, label + "-seed"); //$NON-NLS-1$
            Workspace.setRoot(seed);
            Project project = new Project(label);
            project.setLanguage("java"); //$NON-NLS-1$
            new LocalRepositoryFactory().createProject(project);
            project.setLocal(false);
            new LocalRepositoryFactory().saveProject(project);
            File remote = new File(root, label + ".git"); //$NON-NLS-1$
            try (Git git = Git.init().setDirectory(seed).setInitialBranch("master").call()) { //$NON-NLS-1$
                git.add().addFilepattern(project.getTechnicalLabel()).call();
                git.commit().setMessage(label).setAuthor("admin", ADMIN).setCommitter("admin", ADMIN).call(); //$NON-NLS-1$ //$NON-NLS-2$
            }
            Git.cloneRepository().setBare(true).setURI(seed.toURI().toString()).setDirectory(remote).call().close();
            projects.put(new JSONObject().put("id", projects.length() + 1).put("label", label).put("type", "DI") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    .put("author", ADMIN).put("url", new JSONObject().put("storage", "git").put("location", remote.toURI().toString())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    .put("authorizations", new JSONObject().put(ADMIN, "ReadWrite"))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        projects.getJSONObject(0).put("references", new JSONArray().put(new JSONObject().put("project", "Lib") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .put("branch", "master").put("referencedBranch", "master"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        File workspace = new File(root, "workspace"); //$NON-NLS-1$
        workspace.mkdirs();
        Workspace.setRoot(workspace);
        File data = new File(root, "admin"); //$NON-NLS-1$
        data.mkdirs();
        Files.writeString(new File(data, AdministrationServer.STATE_FILE).toPath(), new JSONObject().put("projects", projects) //$NON-NLS-1$
                .put("users", new JSONArray().put(new JSONObject().put("login", ADMIN).put("password", PASSWORD))).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String url = new AdministrationServer(data, "tac").start(0); //$NON-NLS-1$

        RepositoryContext context = ProxyRepositoryFactory.getInstance().getRepositoryContext();
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(ADMIN);
        context.setUser(user);
        context.setClearPassword(PASSWORD);
        context.getFields().put(RemoteRepositoryFactory.ADMIN_URL_FIELD_NAME, url);
        Project demo = ClientFactory.getInstance().getClient(url).authenticate(new Project("Demo"), user, PASSWORD); //$NON-NLS-1$
        ProxyRepositoryFactory.getInstance().setRepositoryFactoryFromProvider(new RemoteRepositoryFactory());
        ProxyRepositoryFactory.getInstance().logOnProject(demo, new NullProgressMonitor());
        Launcher.startWorkbench();
    }

    @Test
    void referencedProjectsNodeShowsLib() throws Exception {
        List<String> shown = Launcher.inWorkbench(() -> {
            TreeViewer viewer = (TreeViewer) RepositoryManagerHelper.findRepositoryView().getViewer();
            List<String> labels = new ArrayList<>();
            for (TreeItem top : viewer.getTree().getItems()) {
                if ("Referenced projects".equals(top.getText())) { //$NON-NLS-1$
                    viewer.setExpandedState(top.getData(), true);
                    for (TreeItem child : top.getItems()) {
                        labels.add(child.getText());
                    }
                }
            }
            return labels;
        });
        assertEquals(List.of("Lib"), shown); //$NON-NLS-1$
    }
}
