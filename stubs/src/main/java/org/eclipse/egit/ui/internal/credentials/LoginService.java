// Stand-in for EGit's login prompt: asks user name and password for a server URI in a plain dialog.
package org.eclipse.egit.ui.internal.credentials;

import org.eclipse.egit.core.credentials.UserPasswordCredentials;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginService {

    /** The credentials entered, or null when the dialog is cancelled. */
    public static UserPasswordCredentials login(Shell shell, URIish uri) {
        LoginDialog dialog = new LoginDialog(shell, uri);
        if (dialog.open() != Window.OK) {
            return null;
        }
        // The answers are only returned and never kept, and the dialog has no checkbox for keeping
        // them, unlike EGit, whose login dialog can store the entered credentials in the Eclipse
        // secure store.
        return new UserPasswordCredentials(dialog.user, dialog.password);
    }

    private static class LoginDialog extends Dialog {

        private final URIish uri;

        private Text userText;

        private Text passwordText;

        private String user;

        private String password;

        LoginDialog(Shell shell, URIish uri) {
            super(shell);
            this.uri = uri;
        }

        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText("Login"); //$NON-NLS-1$
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            Label server = new Label(area, SWT.NONE);
            server.setText(uri.toString());
            server.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            new Label(area, SWT.NONE).setText("User:"); //$NON-NLS-1$
            userText = new Text(area, SWT.BORDER);
            userText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            if (uri.getUser() != null) {
                userText.setText(uri.getUser());
            }
            new Label(area, SWT.NONE).setText("Password:"); //$NON-NLS-1$
            passwordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
            passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            return area;
        }

        @Override
        protected void okPressed() {
            user = userText.getText();
            password = passwordText.getText();
            super.okPressed();
        }
    }
}
