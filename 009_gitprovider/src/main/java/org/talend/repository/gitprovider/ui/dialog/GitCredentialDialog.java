/*
 * Asks for a user name and password for one Git repository URI and returns them as EGit
 * UserPasswordCredentials. Call setCanStoreCredentials before opening, then read getCredentials
 * and getStoreInSecureStore after the dialog closes. Both keep their defaults, null and false,
 * unless OK is pressed with a non-empty user name.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.egit.core.credentials.UserPasswordCredentials;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class GitCredentialDialog extends Dialog {

    private Text user, password;

    private Button storeCheckbox;

    private UserPasswordCredentials credentials;

    private final URIish uri;

    private String userStr;

    private boolean storeInSecureStore;

    private boolean canStoreCredentials = false;

    private String oldUser;

    public GitCredentialDialog(final Shell shell, URIish uri, String initUser) {
        super(shell);
        this.uri = uri;
        // A given initUser wins; otherwise the user name comes from the URI's user info, which may
        // be null.
        this.userStr = (initUser == null) ? uri.getUser() : initUser;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(2, false));
        getShell().setText(Messages.getString("GitCredentialDialog.Login")); //$NON-NLS-1$

        Control focusCtrl = null;
        Label uriLabel = new Label(composite, SWT.NONE);
        uriLabel.setText(Messages.getString("GitCredentialDialog.repository")); //$NON-NLS-1$
        Text uriText = new Text(composite, SWT.READ_ONLY);
        uriText.setText(uri.toString());

        Label userLabel = new Label(composite, SWT.NONE);
        userLabel.setText(Messages.getString("GitCredentialDialog.user")); //$NON-NLS-1$
        // For ssh URIs the user field is read-only, so the user name can only come from the
        // prefill.
        boolean isSSHProtocol = "ssh://".equals(uri.getScheme() + "://"); //$NON-NLS-1$ //$NON-NLS-2$
        if (isSSHProtocol) {
            user = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        } else {
            user = new Text(composite, SWT.BORDER);
            focusCtrl = user;
        }
        // Focus goes to the user field only when it is editable and empty; a non-blank prefill or
        // an ssh URI sends focus to the password field.
        if (StringUtils.isNotBlank(this.userStr)) {
            user.setText(this.userStr);
            focusCtrl = null;
        }

        GridDataFactory.fillDefaults().grab(true, false).applyTo(user);

        Label passwordLabel = new Label(composite, SWT.NONE);
        passwordLabel.setText(Messages.getString("GitCredentialDialog.password")); //$NON-NLS-1$

        password = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(password);
        if (focusCtrl == null) {
            focusCtrl = password;
        }

        // The checkbox exists only if setCanStoreCredentials(true) was called before the area was
        // built. It starts from EGit's CloneWizard_StoreInSecureStore configuration preference,
        // unchecked when absent.
        if (canStoreCredentials) {
            Label storeLabel = new Label(composite, SWT.NONE);
            storeLabel.setText(Messages.getString("GitCredentialDialog.storeInSecureStore")); //$NON-NLS-1$

            storeCheckbox = new Button(composite, SWT.CHECK);
            IEclipsePreferences node = new ConfigurationScope().getNode("org.eclipse.egit.ui"); //$NON-NLS-1$
            if (node != null) {
                storeCheckbox.setSelection(node.getBoolean("CloneWizard_StoreInSecureStore", false)); //$NON-NLS-1$
            }
        }
        if (focusCtrl != null) {
            focusCtrl.setFocus();
        }

        return composite;
    }

    public UserPasswordCredentials getCredentials() {
        return credentials;
    }

    public boolean getStoreInSecureStore() {
        return storeInSecureStore;
    }

    @Override
    protected void okPressed() {
        // An empty user name leaves credentials null even on OK; the checkbox is read only when it
        // was created.
        if (user.getText().length() > 0) {
            credentials = new UserPasswordCredentials(user.getText(), password.getText());
            if (canStoreCredentials)
                storeInSecureStore = storeCheckbox.getSelection();
        }
        super.okPressed();
    }

    /**
     * Takes effect only when called before open, since the checkbox is created with the dialog
     * area.
     */
    public void setCanStoreCredentials(boolean canStore) {
        canStoreCredentials = canStore;
    }
}
