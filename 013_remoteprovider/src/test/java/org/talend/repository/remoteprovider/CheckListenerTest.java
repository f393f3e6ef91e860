/*
 * Starts the fixture server, takes the first button of the "remote" provider and presses it twice,
 * checking the text of the failure dialog each press brings up. press fills the ConnectionBean
 * that the event carries to the listener and starts a timer on the display that polls every 100 ms
 * for the first visible shell, records its title and texts and closes it, so the press can return.
 * The repository context is saved first and put back, and the display disposed, in the finally
 * block.
 */
package org.talend.repository.remoteprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.talend.core.CorePlugin;
import org.talend.core.context.Context;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.repository.model.DynamicButtonBean;

import host.RepositoryProviders;

/**
 * The Check button that the remote provider adds to the logon dialog: it tries the server with the login typed.
 */
public class CheckListenerTest {

    @Test
    void theCheckTriesTheServerWithTheLoginTyped() throws Exception {
        RemoteServerFixture.start();
        // The check button is expected first in the provider's button list; its id is asserted
        // next.
        DynamicButtonBean check = RepositoryProviders.create("remote").getButtons().get(0); //$NON-NLS-1$
        assertEquals("check", check.getId()); //$NON-NLS-1$
        // Kept so the finally block can put the context back as it was for the tests that follow.
        Object repositoryContext = CorePlugin.getContext().getProperty(Context.REPOSITORY_CONTEXT_KEY);
        Display display = Display.getDefault();
        try {
            // the listing of the projects stays behind the licence check
            assertTrue(press(check, display, RemoteServerFixture.PASSWORD).contains("No licence")); //$NON-NLS-1$
            // a blank token is refused before the server is asked
            assertTrue(press(check, display, " ").contains("personal access token is not valid")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            CorePlugin.getContext().putProperty(Context.REPOSITORY_CONTEXT_KEY, repositoryContext);
            display.dispose();
        }
    }

    /** Presses the button with that password; answers the title and the texts of the dialog it opened, closed. */
    private static String press(DynamicButtonBean check, Display display, String password) {
        ConnectionBean connection = new ConnectionBean();
        connection.setUser(RemoteServerFixture.ADMIN);
        connection.setPassword(password);
        connection.getDynamicFields().put(RemoteRepositoryFactory.ADMIN_URL_FIELD_NAME, RemoteServerFixture.url);
        Event event = new Event();
        event.display = display;
        event.widget = new Shell(display);
        event.data = connection;
        List<String> seen = new ArrayList<>();
        Runnable[] closer = new Runnable[1];
        // Held in an array so the lambda can schedule itself again; it polls until it has closed
        // one shell, and then stops.
        closer[0] = () -> {
            // The shell made for event.widget is never opened, so it is not visible and is never
            // taken for the dialog.
            for (Shell shell : display.getShells()) {
                if (shell.isVisible()) {
                    seen.add(shell.getText());
                    texts(shell, seen);
                    shell.close();
                    return;
                }
            }
            if (seen.isEmpty()) {
                display.timerExec(100, closer[0]);
            }
        };
        display.timerExec(100, closer[0]);
        // The timer fires from the event loop that runs while the listener's dialog is open, so
        // this call returns once the closer has closed it.
        check.getListener().widgetSelected(new SelectionEvent(event));
        event.widget.dispose();
        // The first entry recorded is always the shell title, the texts follow it.
        assertEquals("Failure", seen.get(0)); //$NON-NLS-1$
        return String.join("\n", seen); //$NON-NLS-1$
    }

    /**
     * Walks the controls depth first, collecting the texts of labels and text fields in tree
     * order; buttons and other widgets are left out.
     */
    private static void texts(org.eclipse.swt.widgets.Composite parent, List<String> seen) {
        for (org.eclipse.swt.widgets.Control control : parent.getChildren()) {
            if (control instanceof Label) {
                seen.add(((Label) control).getText());
            } else if (control instanceof Text) {
                seen.add(((Text) control).getText());
            } else if (control instanceof org.eclipse.swt.widgets.Composite) {
                texts((org.eclipse.swt.widgets.Composite) control, seen);
            }
        }
    }
}
