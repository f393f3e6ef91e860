/*
 * Drives item locking of the logged-on Demo project through ProxyRepositoryFactory. It checks both
 * the local status and the locks array in the administration server's saved state. Each test makes
 * its own job with createJob under a distinct label, since all tests share one logon and one
 * server lock list, and the count assertions expect no leftover lock. The lock mode comes from the
 * project settings on the server, so the ask-user test edits that state, logs off and on, and then
 * restores mode 0 the same way. Dialogs are answered by timers queued on the display before the
 * call that opens them.
 */
package org.talend.repository.remoteprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Supplier;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.remoteprovider.actions.AbstractRemoteAction;
import org.talend.repository.remoteprovider.actions.RemoteLockAction;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.strategies.RemoteLockManualStrategy;

/**
 * Locks of the items of a remote project, kept by the administration server.
 */
public class RemoteLockTest {

    @BeforeAll
    static void logon() throws Exception {
        // Logs on only if no project is open yet, so every test here shares the fixture's session.
        RemoteServerFixture.logon();
    }

    /**
     * Package-private so RemoteLockTestAccess can make jobs for other packages. It creates a
     * process item at the repository root with a fresh id, version 0.1 and an ItemState attached
     * before create.
     */
    static Item createJob(String label) throws Exception {
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        ItemState state = PropertiesFactory.eINSTANCE.createItemState();
        item.setState(state);
        ProxyRepositoryFactory.getInstance().create(item, Path.EMPTY);
        return item;
    }

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 seconds in all; on timeout it returns quietly
        // and the caller's assertion reports the failure.
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Reads the state file afresh on each call, so it reflects the server after the preceding
     * request.
     */
    private static JSONArray serverLocks() throws Exception {
        return RemoteServerFixture.state().getJSONArray("locks"); //$NON-NLS-1$
    }

    @Test
    void lockAndUnlockGoThroughTheServer() throws Exception {
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        Item item = createJob("locked_job"); //$NON-NLS-1$
        proxy.lock(item);
        assertEquals(ERepositoryStatus.LOCK_BY_USER, proxy.getStatus(item));
        // The lock is stored on the server under the logged-on admin's login.
        assertEquals(1, serverLocks().length());
        assertEquals(RemoteServerFixture.ADMIN, serverLocks().getJSONObject(0).getString("login")); //$NON-NLS-1$

        proxy.unlock(item);
        assertEquals(ERepositoryStatus.DEFAULT, proxy.getStatus(item));
        assertEquals(0, serverLocks().length());
    }

    @Test
    void aLockOfAnotherUserShowsOnTheItemAfterTheLockUpdate() throws Exception {
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        Item item = createJob("other_job"); //$NON-NLS-1$
        User other = PropertiesFactory.eINSTANCE.createUser();
        other.setLogin(RemoteServerFixture.OTHER);
        // Locks as the other user straight through a client, so only the server knows of the lock
        // until the lock update.
        ClientFactory.getInstance().getClient(RemoteServerFixture.url).lock(other, RemoteServerFixture.PASSWORD, "master", item); //$NON-NLS-1$

        proxy.updateLockStatus();
        // The status is polled rather than read once, because the test does not expect it to
        // change before updateLockStatus returns.
        waitFor(() -> proxy.getStatus(item) == ERepositoryStatus.LOCK_BY_OTHER);
        assertEquals(ERepositoryStatus.LOCK_BY_OTHER, proxy.getStatus(item));
        // the lock of the other user stays on the server
        proxy.lock(item);
        // The admin's lock attempt leaves the first server lock with the other user's login.
        assertEquals(RemoteServerFixture.OTHER, serverLocks().getJSONObject(0).getString("login")); //$NON-NLS-1$
        // Removes the other user's lock so that later tests see an empty lock list.
        ClientFactory.getInstance().getClient(RemoteServerFixture.url).unLock(other, RemoteServerFixture.PASSWORD, "master", item); //$NON-NLS-1$
    }

    @Test
    void theManualStrategyLocksOnlyFromTheLockAction() throws Exception {
        Item item = createJob("manual_job"); //$NON-NLS-1$
        RemoteLockManualStrategy strategy = new RemoteLockManualStrategy();
        // Without the lock action's hook, the manual strategy refuses to lock.
        assertFalse(strategy.canLock(item));
        new RemoteLockAction().activateHook();
        try {
            // While the hook is on, locking is allowed but unlocking is not.
            assertTrue(strategy.canLock(item));
            assertFalse(strategy.canUnlock(item));
        } finally {
            new RemoteLockAction().desactivateHook();
        }
        // The hook is tracked per action class: deactivating it from a second instance clears what
        // the first instance set.
        assertFalse(AbstractRemoteAction.isHookActivated(RemoteLockAction.class));
    }

    @Test
    void theAskUserStrategyLocksOnlyWhenTheUserSaysYes() throws Exception {
        // Sets lockMode 1, the mode this test exercises as asking the user; the logoff and logon
        // that follow make a fresh logon pick it up.
        RemoteServerFixture.changeState(s -> s.getJSONArray("projects").getJSONObject(0).getJSONObject("url") //$NON-NLS-1$ //$NON-NLS-2$
                .getJSONObject("settings").put("lockMode", 1)); //$NON-NLS-1$ //$NON-NLS-2$
        RemoteServerFixture.logoff();
        RemoteServerFixture.logon();
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        Display display = Display.getDefault();
        try {
            Item item = createJob("asked_job"); //$NON-NLS-1$
            // The answer is queued before lock, because the question blocks the call until a
            // button is pressed.
            answer(display, "No"); //$NON-NLS-1$
            proxy.lock(item);
            // Answering No leaves the item unlocked both here and on the server.
            assertEquals(ERepositoryStatus.DEFAULT, proxy.getStatus(item));
            assertEquals(0, serverLocks().length());
            answer(display, "Yes"); //$NON-NLS-1$
            proxy.lock(item);
            assertEquals(ERepositoryStatus.LOCK_BY_USER, proxy.getStatus(item));
            // Unlocking asks as well, so another answer is queued.
            answer(display, "Yes"); //$NON-NLS-1$
            proxy.unlock(item);
            assertEquals(0, serverLocks().length());
        } finally {
            // a display left on this thread would be waited on by the lock updates of the next tests
            display.dispose();
            RemoteServerFixture.changeState(s -> s.getJSONArray("projects").getJSONObject(0).getJSONObject("url") //$NON-NLS-1$ //$NON-NLS-2$
                    .getJSONObject("settings").put("lockMode", 0)); //$NON-NLS-1$ //$NON-NLS-2$
            RemoteServerFixture.logoff();
            RemoteServerFixture.logon();
        }
    }

    /** Presses the button of that label in the question the next lock or unlock asks. */
    private static void answer(Display display, String label) {
        // A one-element array lets the runnable reschedule itself, since a lambda cannot refer to
        // the local variable it is initialising.
        Runnable[] press = new Runnable[1];
        press[0] = () -> {
            for (Shell shell : display.getShells()) {
                // Only visible shells are searched, so a hidden shell holding a button of the same
                // label is skipped.
                Button button = shell.isVisible() ? button(shell, label) : null;
                if (button != null) {
                    // Firing Selection directly runs the button's listeners as a click would,
                    // without real input.
                    button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
                    return;
                }
            }
            // When no matching button is shown yet, it tries again 100 ms later, with no limit on
            // retries.
            display.timerExec(100, press[0]);
        };
        display.timerExec(100, press[0]);
    }

    private static Button button(org.eclipse.swt.widgets.Composite parent, String label) {
        for (Control control : parent.getChildren()) {
            // Mnemonic markers are stripped, so a button text of "&Yes" matches "Yes".
            if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(label)) { //$NON-NLS-1$ //$NON-NLS-2$
                return (Button) control;
            }
            // Depth-first: nested composites are searched before the next sibling, and the first
            // match wins.
            Button button = control instanceof org.eclipse.swt.widgets.Composite ? button((org.eclipse.swt.widgets.Composite) control, label)
                    : null;
            if (button != null) {
                return button;
            }
        }
        // Null when no control under parent matches.
        return null;
    }
}
