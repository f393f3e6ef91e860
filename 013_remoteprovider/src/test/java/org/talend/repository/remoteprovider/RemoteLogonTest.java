/*
 * Exercises logon to the Demo project through the administration server. It covers the host's
 * launcher being refused for want of a licence, one session displacing another for the same user,
 * a direct authenticate-then-logOnProject logon and logoff, and project creation on the server,
 * including a sandbox project. The tests share the fixture's server and repository context, so
 * most begin with logoff to drop a project another test left logged on. Checks read the server's
 * saved state after each call.
 */
package org.talend.repository.remoteprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.commons.exception.BusinessException;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;

import host.Launcher;
import host.RepositoryProviders;

/**
 * Logon to a remote project through the administration server, as the host drives it.
 */
public class RemoteLogonTest {

    @BeforeAll
    static void startServer() throws Exception {
        // Starts the server and the host only; unlike the other test classes, no project is logged
        // on here.
        RemoteServerFixture.start();
    }

    @Test
    void theStartListsTheProjectsOfTheServerBehindTheLicenceCheck() throws Exception {
        // Drops any project left by the fixture's logon, so the launcher starts from a logged-off
        // host.
        RemoteServerFixture.logoff();
        // the host's remote provider, read from the plugin.xml of the part, refuses the listing: no licence here
        BusinessException e = assertThrows(BusinessException.class, () -> Launcher.logonRemote(
                new File(RemoteServerFixture.root, "workspace"), RemoteServerFixture.url, "Demo", RemoteServerFixture.ADMIN, //$NON-NLS-1$ //$NON-NLS-2$
                RemoteServerFixture.PASSWORD));
        // The refusal is identified by its message text.
        assertTrue(e.getMessage().contains("No licence")); //$NON-NLS-1$
        // Even though logon failed, the provider factory set on the proxy is the remote one, with
        // the url field first.
        RemoteRepositoryFactory factory = (RemoteRepositoryFactory) ProxyRepositoryFactory.getInstance()
                .getRepositoryFactoryFromProvider();
        assertEquals("remote", factory.getId()); //$NON-NLS-1$
        assertEquals("url", factory.getFields().get(0).getId()); //$NON-NLS-1$
    }

    @Test
    void aSessionOpenedElsewhereKicksTheFirstOff() throws Exception {
        User other = PropertiesFactory.eINSTANCE.createUser();
        other.setLogin(RemoteServerFixture.OTHER);
        // Two separate client objects, built directly, stand for two places where the same user
        // logs on.
        IClient first = new AdministratorClient(RemoteServerFixture.url);
        IClient second = new AdministratorClient(RemoteServerFixture.url);
        String firstSession = first.openSession(other, RemoteServerFixture.PASSWORD, "Demo", "master"); //$NON-NLS-1$ //$NON-NLS-2$
        // While it is the current session, continuing it returns the same id.
        assertEquals(firstSession, first.continueSession(other, Long.parseLong(firstSession), RemoteServerFixture.PASSWORD,
                "Demo", "master")); //$NON-NLS-1$ //$NON-NLS-2$
        String secondSession = second.openSession(other, RemoteServerFixture.PASSWORD, "Demo", "master"); //$NON-NLS-1$ //$NON-NLS-2$

        // After the second open, continuing the first session fails: the client flags itself
        // kicked off, and the answer text says the user was logged off.
        String answer = first.continueSession(other, Long.parseLong(firstSession), RemoteServerFixture.PASSWORD, "Demo", //$NON-NLS-1$
                "master"); //$NON-NLS-1$
        assertTrue(first.isKickedOff());
        assertTrue(answer.contains("was logged off")); //$NON-NLS-1$
        // Closing returns the closed session's id as a number.
        assertEquals(Long.parseLong(secondSession), second.closeSession(other, Long.parseLong(secondSession),
                RemoteServerFixture.PASSWORD, "Demo", "master")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void logonOpensASessionAndHandsOnToTheStorage() throws Exception {
        RemoteServerFixture.logoff();
        // logAs sets the user, password and server url on the context and cleans RemoteHandler and
        // the client factory before the client below is fetched.
        RepositoryContext context = RemoteServerFixture.logAs(RemoteServerFixture.ADMIN);
        IClient client = ClientFactory.getInstance().getClient(RemoteServerFixture.url);
        Project given = new Project("Demo"); //$NON-NLS-1$
        // authenticate turns the bare project name into the project the server describes, which
        // logOnProject then opens.
        Project project = client.authenticate(given, context.getUser(), RemoteServerFixture.PASSWORD);

        RemoteRepositoryFactory factory = new RemoteRepositoryFactory();
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        // The factory is made here rather than by the fixture's logon, so the fixture's factory
        // stays null and its logoff would do nothing; the test therefore logs off itself.
        proxy.setRepositoryFactoryFromProvider(factory);
        proxy.logOnProject(project, new NullProgressMonitor());

        assertEquals("DEMO", context.getProject().getTechnicalLabel()); //$NON-NLS-1$
        // The remote factory hands the storage to a folder-based delegate.
        assertTrue(factory.getDelegateRepositoryFactory() instanceof FolderStorageRepositoryFactory);
        JSONArray sessions = RemoteServerFixture.state().getJSONArray("sessions"); //$NON-NLS-1$
        // There is exactly one session on the server, opened by logOnProject for admin.
        assertEquals(1, sessions.length());
        assertEquals(RemoteServerFixture.ADMIN, sessions.getJSONObject(0).getString("login")); //$NON-NLS-1$

        proxy.logOffProject();
        // logOffProject closes that server session.
        assertEquals(0, RemoteServerFixture.state().getJSONArray("sessions").length()); //$NON-NLS-1$
    }

    @Test
    void aProjectMadeAtTheLoginIsMadeOnTheServer() throws Exception {
        RemoteServerFixture.logoff();
        RemoteServerFixture.logAs(RemoteServerFixture.ADMIN);
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        // The provider is taken by its id, "remote".
        proxy.setRepositoryFactoryFromProvider(RepositoryProviders.create("remote")); //$NON-NLS-1$
        // The created project is remote, not local. The server stores it with the upper-cased
        // technical label and gives the creator read-write rights.
        assertFalse(proxy.createProject(new Project("Sales")).isLocal()); //$NON-NLS-1$
        JSONObject sales = project("Sales"); //$NON-NLS-1$
        assertEquals("SALES", sales.getString("technicalLabel")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("ReadWrite", sales.getJSONObject("authorizations").getString(RemoteServerFixture.ADMIN)); //$NON-NLS-1$ //$NON-NLS-2$

        // a sandbox project, once the server allows them, is made for its author, who has no account yet
        RemoteRepositoryFactory factory = (RemoteRepositoryFactory) proxy.getRepositoryFactoryFromProvider();
        // Sandbox projects are off until the server state enables them; the state file is read at
        // each request, so no new logon is needed.
        assertFalse(factory.enableSandboxProject());
        RemoteServerFixture.changeState(s -> s.put("sandboxEnabled", true)); //$NON-NLS-1$
        assertTrue(factory.enableSandboxProject());
        Project sandbox = new Project("Trial"); //$NON-NLS-1$
        sandbox.setSandboxProject(true);
        // The author is a user absent from the server's users, given with a password.
        User author = PropertiesFactory.eINSTANCE.createUser();
        author.setLogin("new@company.com"); //$NON-NLS-1$
        author.setPassword("pw".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
        sandbox.setAuthor(author);
        proxy.createProject(sandbox);
        // The server records the sandbox project under its author's login.
        assertEquals("new@company.com", project("Trial").getString("author")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static JSONObject project(String label) throws Exception {
        // Linear search by label; when the label is absent it fails the test with an
        // AssertionError naming it.
        JSONArray projects = RemoteServerFixture.state().getJSONArray("projects"); //$NON-NLS-1$
        for (int i = 0; i < projects.length(); i++) {
            if (label.equals(projects.getJSONObject(i).getString("label"))) { //$NON-NLS-1$
                return projects.getJSONObject(i);
            }
        }
        throw new AssertionError(label + " is not on the server"); //$NON-NLS-1$
    }
}
