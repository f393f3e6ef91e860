/*
 * Opens the OAuth authorization dialog without blocking, collects its widget tree and checks what
 * the user sees and what Copy Link does. The first test finds the link field by its content and
 * checks that it is read-only. It finds both buttons by label, fires a selection on Copy Link and
 * reads the system clipboard back. The second test checks that opening with a null link throws.
 * Both tests dispose the parent shell in finally.
 */
package org.talend.repository.bigquery.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class OAuthAuthorizeDialogTest {

    private static final String URL = "https://accounts.example/o/oauth2/auth?client_id=abc"; //$NON-NLS-1$

    /** The job: the dialog shows the link read-only, and Copy Link puts it on the clipboard. */
    @Test
    void showsTheLinkAndCopiesItToTheClipboard() {
        Display display = Display.getDefault();
        Shell parent = new Shell(display);
        OAuthAuthorizeDialog dialog = new OAuthAuthorizeDialog(parent, URL);
        // Without this, open() would run the event loop and the test would stop here until the
        // dialog closed.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            Shell shell = dialog.getShell();
            List<Control> controls = new ArrayList<>();
            collect(shell, controls);
            // The field is found by a text equal to the URL, so any change to how the dialog shows
            // the link makes this null and fails the next assertion.
            Text text = (Text) controls.stream().filter(c -> c instanceof Text && URL.equals(((Text) c).getText()))
                    .findFirst().orElse(null);
            assertNotNull(text);
            assertTrue((text.getStyle() & SWT.READ_ONLY) != 0);
            assertTrue(controls.stream().anyMatch(c -> c instanceof Button && "Open Browser".equals(((Button) c).getText())));
            Button copy = (Button) controls.stream()
                    .filter(c -> c instanceof Button && "Copy Link".equals(((Button) c).getText())).findFirst().get();
            // Sending SWT.Selection to the button runs its listeners as a click would, with no
            // real mouse input.
            copy.notifyListeners(SWT.Selection, null);
            // A separate Clipboard reads the same system clipboard; it holds native resources, so
            // it is disposed in finally.
            Clipboard clipboard = new Clipboard(display);
            try {
                assertEquals(URL, clipboard.getContents(TextTransfer.getInstance()));
            } finally {
                clipboard.dispose();
            }
        } finally {
            dialog.close();
            parent.dispose();
        }
    }

    @Test
    void aNullLinkIsRefused() {
        Shell parent = new Shell(Display.getDefault());
        OAuthAuthorizeDialog dialog = new OAuthAuthorizeDialog(parent, null);
        dialog.setBlockOnOpen(false);
        try {
            // The constructor on the line above accepted null; the refusal comes from open().
            assertThrows(IllegalArgumentException.class, dialog::open);
        } finally {
            parent.dispose();
        }
    }

    /**
     * Collects descendants depth-first, each parent before its children; the starting composite
     * itself is not added.
     */
    private static void collect(Composite parent, List<Control> out) {
        for (Control c : parent.getChildren()) {
            out.add(c);
            if (c instanceof Composite) {
                collect((Composite) c, out);
            }
        }
    }
}
