package org.talend.repository.remoteprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.eclipse.jgit.api.Git;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.commons.exception.ClientException;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;

/**
 * Branches and tags of a project made by the administration server, and the references of a branch it forgets.
 */
public class RemoteBranchTest {

    private static IClient client;

    @BeforeAll
    static void logon() throws Exception {
        RemoteServerFixture.logon();
        client = ClientFactory.getInstance().getClient(RemoteServerFixture.url);
    }

    @Test
    void theServerMakesTheBranchAndTheTagInTheProjectRepository() throws Exception {
        client.createBranchProject(RemoteServerFixture.ADMIN, RemoteServerFixture.PASSWORD, "master", "dev"); //$NON-NLS-1$ //$NON-NLS-2$
        client.createTagProject(RemoteServerFixture.ADMIN, RemoteServerFixture.PASSWORD, "master", "tags/v1"); //$NON-NLS-1$ //$NON-NLS-2$
        try (Git git = Git.open(RemoteServerFixture.storage)) {
            assertNotNull(git.getRepository().findRef("refs/heads/dev")); //$NON-NLS-1$
            assertNotNull(git.getRepository().findRef("refs/tags/v1")); //$NON-NLS-1$
        }
        // an existing branch is refused
        assertThrows(ClientException.class,
                () -> client.createBranchProject(RemoteServerFixture.ADMIN, RemoteServerFixture.PASSWORD, "master", "dev")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void theReferencesTheServerKeepsForTheBranchGoToTheProjectAtLogon() throws Exception {
        // Demo refers on master to Lib, as the server kept references before the projects kept their own
        File lib = new File(RemoteServerFixture.root, "lib"); //$NON-NLS-1$
        lib.mkdirs();
        RemoteServerFixture.changeState(s -> {
            s.getJSONArray("projects").put(new JSONObject().put("id", 2).put("label", "Lib").put("type", "DI") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                    .put("author", RemoteServerFixture.ADMIN) //$NON-NLS-1$
                    .put("url", new JSONObject().put("storage", "git").put("location", lib.toURI().toString())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    .put("authorizations", new JSONObject().put(RemoteServerFixture.ADMIN, "ReadWrite"))); //$NON-NLS-1$ //$NON-NLS-2$
            s.getJSONArray("projects").getJSONObject(0).put("references", new JSONArray().put( //$NON-NLS-1$ //$NON-NLS-2$
                    new JSONObject().put("project", "Lib").put("branch", "master").put("referencedBranch", "master"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        });
        RemoteServerFixture.logoff();
        RemoteServerFixture.logon();
        try {
            Project project = ProxyRepositoryFactory.getInstance().getRepositoryContext().getProject();
            assertEquals("LIB", project.getProjectReferenceList().get(0).getReferencedProject().getTechnicalLabel()); //$NON-NLS-1$
            assertEquals(0, RemoteServerFixture.state().getJSONArray("projects").getJSONObject(0).getJSONArray("references") //$NON-NLS-1$ //$NON-NLS-2$
                    .length());
        } finally {
            // the next tests work on Demo as the other tests leave it
            RemoteServerFixture.logoff();
            RemoteServerFixture.logon();
        }
    }
}
