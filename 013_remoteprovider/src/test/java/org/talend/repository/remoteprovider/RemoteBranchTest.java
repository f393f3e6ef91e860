package org.talend.repository.remoteprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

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
    void theReferencesOfTheBranchAreForgotten() throws Exception {
        RemoteServerFixture.changeState(s -> s.getJSONArray("projects").getJSONObject(0).put("references", //$NON-NLS-1$ //$NON-NLS-2$
                new JSONArray().put(new JSONObject().put("project", "Lib").put("branch", "master")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        .put(new JSONObject().put("project", "Lib").put("branch", "dev")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Project project = ProxyRepositoryFactory.getInstance().getRepositoryContext().getProject();
        client.deleteProjectBranchReference(RemoteServerFixture.ADMIN, RemoteServerFixture.PASSWORD, project, "master", //$NON-NLS-1$
                Collections.emptyList());
        JSONArray references = RemoteServerFixture.state().getJSONArray("projects").getJSONObject(0).getJSONArray("references"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(1, references.length());
        assertEquals("dev", references.getJSONObject(0).getString("branch")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
