/*
 * Checks, against the server that RemoteServerFixture sets up, how the client reads the artifact
 * and library repositories, reports a repository the server lacks as a business error, fails the
 * availability check on a server warning, and reads studio updates. One logon before all tests
 * fills the shared client and user that every test uses. Tests that change the server's state go
 * through RemoteServerFixture.changeState. The warning test puts its change back, so later
 * availability checks see no warnings.
 */
package org.talend.repository.remoteprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.commons.exception.ClientException;
import org.talend.commons.exception.WarningException;
import org.talend.core.model.properties.User;
import org.talend.core.model.update.IStudioUpdateConfig;
import org.talend.core.nexus.ArtifactRepositoryBean;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.EServerErrorCode;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.repository.remoteprovider.client.ServerException;

/**
 * The repository settings, warnings and studio updates that the administration server gives.
 */
public class RemoteSettingsTest {

    /**
     * Client for the fixture's server URL, shared by every test and set once in logon.
     */
    private static IClient client;

    /**
     * User of the repository context after logon; its login, with the fixture password, goes with
     * each client call.
     */
    private static User user;

    @BeforeAll
    static void logon() throws Exception {
        // Must run first: the client lookup and the repository context's user both depend on the
        // fixture's logon.
        RemoteServerFixture.logon();
        client = ClientFactory.getInstance().getClient(RemoteServerFixture.url);
        user = ProxyRepositoryFactory.getInstance().getRepositoryContext().getUser();
    }

    @Test
    void artifactRepositoryIsReadWithItsPasswordDecrypted() throws Exception {
        // Each field of the returned bean is compared with a fixed value, and the password is
        // compared as plain text.
        ArtifactRepositoryBean artifact = client.getArtifactLocation(user.getLogin(), RemoteServerFixture.PASSWORD);
        assertEquals("http://127.0.0.1:1/nexus", artifact.getServer()); //$NON-NLS-1$
        assertEquals("releases", artifact.getRepositoryId()); //$NON-NLS-1$
        assertEquals("nexus-pw", artifact.getPassword()); //$NON-NLS-1$
        // The type is compared with the enum constant's name, so getType gives the name string of
        // NEXUS_3.
        assertEquals(ArtifactRepositoryBean.NexusType.NEXUS_3.name(), artifact.getType());
    }

    @Test
    void libraryRepositoryWithATokenIsReadForTokenAuthentication() throws Exception {
        // Replaces the server's library repository with one that has a bearer token and also a
        // username and password; the assertions below expect TOKEN auth, so the token wins over
        // the credentials.
        RemoteServerFixture.changeState(s -> s.getJSONObject("repositories").put("library", new JSONObject() //$NON-NLS-1$ //$NON-NLS-2$
                .put("type", "NEXUS3").put("url", "http://127.0.0.1:1/libraries").put("bearerToken", "lib-token") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                .put("username", "reader").put("password", "lib-pw").put("repositoryReleases", "custom-libs-release") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                .put("repositorySnapshots", "custom-libs-snapshot"))); //$NON-NLS-1$ //$NON-NLS-2$
        ArtifactRepositoryBean library = client.getLibNexusServer(user.getLogin(), RemoteServerFixture.PASSWORD);
        assertEquals(ArtifactRepositoryBean.AuthType.TOKEN, library.getAuthType());
        assertEquals("lib-token", library.getToken()); //$NON-NLS-1$
        assertEquals("http://127.0.0.1:1/libraries", library.getServer()); //$NON-NLS-1$
        // The snapshot repository id must be the repositorySnapshots value put in the state above.
        assertEquals("custom-libs-snapshot", library.getSnapshotRepId()); //$NON-NLS-1$
    }

    @Test
    void aRepositoryTheServerHasNotIsABusinessError() {
        // The server answers this call with a business error, which reaches the test as the cause
        // of a ClientException.
        ClientException e = assertThrows(ClientException.class,
                () -> client.getUpdateRepositoryUrl(user.getLogin(), RemoteServerFixture.PASSWORD));
        assertTrue(e.getCause() instanceof ServerException);
        // Both the server's error code and the HTTP status 400 must be carried through to the
        // client's exception.
        assertEquals(EServerErrorCode.NEXUS_NOT_SET, ((ServerException) e.getCause()).getBusinessError().getServerErrorCode());
        assertEquals(400, e.getHttpCode());
    }

    @Test
    void aWarningOfTheServerFailsTheAvailabilityCheck() throws Exception {
        // Adds one warning text to the server state, so the factory's availability check must
        // throw WarningException with that text in its message.
        RemoteServerFixture.changeState(s -> s.put("warnings", new JSONArray().put("The licence ends in 3 days"))); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            WarningException e = assertThrows(WarningException.class, RemoteServerFixture.factory::checkAvailability);
            assertTrue(e.getMessage().contains("The licence ends in 3 days")); //$NON-NLS-1$
        } finally {
            // Emptying the warnings in finally keeps a failed assertion from leaving the warning
            // in place for other tests.
            RemoteServerFixture.changeState(s -> s.put("warnings", new JSONArray())); //$NON-NLS-1$
        }
        // With no warnings left, the same check must pass, which shows the failure came only from
        // the warning.
        RemoteServerFixture.factory.checkAvailability();
    }

    @Test
    void studioUpdatesOfTheProjectAreRead() throws Exception {
        // Updates are asked for with the current project's EMF project and the studio version
        // "8.0".
        IStudioUpdateConfig updates = client.getStudioUpdates(user.getLogin(), RemoteServerFixture.PASSWORD,
                ProxyRepositoryFactory.getInstance().getRepositoryContext().getProject().getEmfProject(), "8.0"); //$NON-NLS-1$
        assertTrue(updates.isEnabled());
        assertEquals("8.0.2-R2024", updates.getStudioUpdate().getName()); //$NON-NLS-1$
        // The release date is compared as epoch milliseconds, so the check does not depend on the
        // local time zone.
        assertEquals(1709251200000L, updates.getStudioUpdate().getReleaseDate().getTime());
    }
}
