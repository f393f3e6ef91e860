/*
 * The test builds two projects with SampleProject under a separate workspace root through the
 * local factory. It imports each into its own trunk, branches and tags layout on the svn server,
 * then restores the original workspace root. Next it appends both projects, with their svn
 * location and credentials, to the administration server's JSON state file; Sample references Lib
 * on trunk. Finally it sets up a user with svn authentication info, clears the client caches,
 * authenticates through the admin client and logs on with the remote factory. The checks read the
 * logged-on project's reference and the server listing of its settings.
 */
package org.talend.repository.svnprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.RemoteRepositoryFactory;
import org.talend.repository.remoteprovider.UserAuthenticationInfo;
import org.talend.repository.remoteprovider.UserAuthenticationInfoHelper;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.tigris.subversion.javahl.SVNClientInterface;

import host.SampleProject;
import host.Workspace;
import host.admin.AdministrationServer;

/**
 * Logon through the remote factory to a project the start made (folders, no product version) kept in svn, which
 * refers to another project.
 */
public class StartProjectLogonTest {

    @Test
    void projectOfTheStartWithAReferenceLogsOn() throws Exception {
        SvnFixture.start();
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        // Logs off any project that is still open, so the logon below starts with no project.
        if (proxy.getRepositoryContext().getProject() != null) {
            proxy.logOffProject();
        }
        // The current root is saved and is put back once the imports are done.
        File workspace = Workspace.getRoot();
        File seed = new File(SvnFixture.root, "seed2"); //$NON-NLS-1$
        Workspace.setRoot(seed);
        // The local factory writes the sample projects as plain folders under the seed root.
        proxy.setRepositoryFactoryFromProvider(new LocalRepositoryFactory());
        User author = PropertiesFactory.eINSTANCE.createUser();
        author.setLogin(SvnFixture.ADMIN);
        proxy.getRepositoryContext().setUser(author);
        SampleProject.create("Sample", author); //$NON-NLS-1$
        SampleProject.create("Lib", author); //$NON-NLS-1$
        SVNClientInterface client = SvnHandlerFactory.createSvnClient();
        // Server paths use the lowercase names; the folders on disk are read under the uppercase
        // names SAMPLE and LIB.
        for (String p : new String[] { "sample", "lib" }) { //$NON-NLS-1$ //$NON-NLS-2$
            // One mkdir call creates the project folder and its trunk, branches and tags, with the
            // commit message "layout".
            client.mkdir(new String[] { SvnFixture.url + "/" + p, SvnFixture.url + "/" + p + "/trunk", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    SvnFixture.url + "/" + p + "/branches", SvnFixture.url + "/" + p + "/tags" }, "layout"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // Imports the whole local folder into trunk, since recurse is true, with the project
            // name as the log message.
            client.doImport(new File(seed, p.toUpperCase()).getPath(), SvnFixture.url + "/" + p + "/trunk", p, true); //$NON-NLS-1$ //$NON-NLS-2$
        }
        SvnHandlerFactory.cleanSvnClient(client);
        Workspace.setRoot(workspace);
        File stateFile = new File(new File(SvnFixture.root, "admin"), AdministrationServer.STATE_FILE); //$NON-NLS-1$
        // The existing state is read, both projects are appended to its "projects" array, and the
        // result is written back whole.
        JSONObject state = new JSONObject(Files.readString(stateFile.toPath()));
        for (String p : new String[] { "Sample", "Lib" }) { //$NON-NLS-1$ //$NON-NLS-2$
            // lockMode and commitMode are both set to 0 in the project settings.
            JSONObject url = new JSONObject().put("storage", "svn").put("location", SvnFixture.url + "/" + p.toLowerCase()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    .put("login", SvnFixture.SVN_USER).put("passwd", SvnFixture.PASSWORD) //$NON-NLS-1$ //$NON-NLS-2$
                    .put("settings", new JSONObject().put("lockMode", 0).put("commitMode", 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            JSONObject project = new JSONObject().put("id", "Sample".equals(p) ? 3 : 4).put("label", p).put("type", "DI") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    .put("author", SvnFixture.ADMIN).put("url", url) //$NON-NLS-1$ //$NON-NLS-2$
                    .put("authorizations", new JSONObject().put(SvnFixture.ADMIN, "ReadWrite")); //$NON-NLS-1$ //$NON-NLS-2$
            // Only Sample carries a reference: to Lib, with trunk on both sides.
            if ("Sample".equals(p)) { //$NON-NLS-1$
                project.put("references", new JSONArray().put(new JSONObject().put("project", "Lib") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        .put("branch", "trunk").put("referencedBranch", "trunk"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
            state.getJSONArray("projects").put(project); //$NON-NLS-1$
        }
        Files.writeString(stateFile.toPath(), state.toString());

        RepositoryContext context = proxy.getRepositoryContext();
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(SvnFixture.ADMIN);
        // The user's authentication info is built from the svn login and password.
        user.setAuthenticationInfo(UserAuthenticationInfoHelper
                .toAuthenticationInfo(new UserAuthenticationInfo(SvnFixture.SVN_USER, SvnFixture.PASSWORD)));
        context.setUser(user);
        context.setClearPassword(SvnFixture.PASSWORD);
        context.getFields().put(RemoteRepositoryFactory.ADMIN_URL_FIELD_NAME, SvnFixture.adminUrl);
        // Picks trunk as the branch for the project whose technical label is SAMPLE.
        context.getFields().put("branchSelection_SAMPLE", "trunk"); //$NON-NLS-1$ //$NON-NLS-2$
        // Both caches are cleared before getClient, so the authentication below goes through a new
        // client.
        RemoteHandler.clean();
        ClientFactory.getInstance().clean();
        Project project = ClientFactory.getInstance().getClient(SvnFixture.adminUrl).authenticate(new Project("Sample"), user, //$NON-NLS-1$
                SvnFixture.PASSWORD);
        proxy.setRepositoryFactoryFromProvider(new RemoteRepositoryFactory());
        proxy.logOnProject(project, new NullProgressMonitor());
        Project logged = proxy.getRepositoryContext().getProject();
        // The first reference must resolve to the project labelled "Lib", whose technical label is
        // "LIB".
        assertEquals("LIB", logged.getProjectReferenceList().get(0).getReferencedProject().getTechnicalLabel()); //$NON-NLS-1$
        // the settings of the project are kept in svn with it
        assertTrue(SvnFixture.remoteFiles("sample/trunk/.settings").contains("project.settings")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
