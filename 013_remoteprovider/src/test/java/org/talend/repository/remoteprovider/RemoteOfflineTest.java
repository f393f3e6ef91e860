package org.talend.repository.remoteprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Going offline makes the project read-only; reconnecting closes the session, opens a new one and gives the rights
 * back.
 */
public class RemoteOfflineTest {

    @BeforeAll
    static void logon() throws Exception {
        // A logon of its own: the session refresh runs a minute after logon and, once this test has dropped the
        // session on the server, it would ask on the UI thread while holding the session manager that the
        // reconnection waits for.
        RemoteServerFixture.logoff();
        RemoteServerFixture.logon();
    }

    @Test
    void offlineIsReadOnlyUntilTheReconnection() throws Exception {
        RemoteRepositoryFactory factory = RemoteServerFixture.factory;
        // The session stays open on the server: the reconnection wakes the session thread, whose refresh may take
        // the session manager before the reconnection closes it; a refresh of a dropped session would ask on the
        // UI thread, which waits for that session manager.
        factory.offline();
        assertEquals("true", System.getProperty("ReadOnlyUser")); //$NON-NLS-1$ //$NON-NLS-2$
        assertNotNull(TestGitNavigatorService.reconnect);

        TestGitNavigatorService.reconnect.get();
        assertEquals("false", System.getProperty("ReadOnlyUser")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(1, RemoteServerFixture.state().getJSONArray("sessions").length()); //$NON-NLS-1$
    }
}
