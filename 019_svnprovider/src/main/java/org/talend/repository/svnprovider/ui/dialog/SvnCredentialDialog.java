/*
 * Collects a user name and password for one repository URL in a modal login dialog. The
 * constructor takes the URL and an optional user to prefill, and createDialogArea lays out
 * labelled fields in a two-column grid. The typed values are copied into fields only in okPressed,
 * so the getters reflect user input only after the dialog was closed with OK.
 * setCanStoreCredentials has to be called before the dialog is opened for the store checkbox to be
 * built.
 */
package org.talend.repository.svnprovider.ui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.talend.repository.svnprovider.i18n.Messages;

public class SvnCredentialDialog extends SelectionDialog {

    private Text userTxt;

    private Text passwordTxt;

    private Button storeCheckbox;

    private String url;

    private String user;

    private String password;

    /**
     * Stays false unless OK is pressed while the checkbox is shown and checked.
     */
    private boolean storeInSecureStore;

    /**
     * Call setCanStoreCredentials before the dialog area is created and leave it unchanged
     * afterwards, because createDialogArea and okPressed both check this flag to decide whether
     * the checkbox exists.
     */
    private boolean canStoreCredentials = false;

    public SvnCredentialDialog(Shell parentShell, String url, String user) {
        super(parentShell);
        this.url = url;
        this.user = user;
        this.setTitle(Messages.getString("SvnCredentialDialog.Login")); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite createDialogArea = (Composite) super.createDialogArea(parent);
        // Each label sits in the first column and its value or input field in the second, so
        // widgets must be added in label-then-field order.
        GridLayout gridLayout = new GridLayout(2, false);
        createDialogArea.setLayout(gridLayout);
        Label label = new Label(createDialogArea, SWT.NONE);
        label.setText(Messages.getString("SvnCredentialDialog.repository"));
        label = new Label(createDialogArea, SWT.NONE);
        label.setText(this.url);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(data);
        label = new Label(createDialogArea, SWT.NONE);
        label.setText(Messages.getString("SvnCredentialDialog.user"));
        userTxt = new Text(createDialogArea, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        userTxt.setLayoutData(data);
        // With a null user the field starts empty.
        if (user != null) {
            userTxt.setText(user);
        }
        label = new Label(createDialogArea, SWT.NONE);
        label.setText(Messages.getString("SvnCredentialDialog.password"));
        passwordTxt = new Text(createDialogArea, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        passwordTxt.setLayoutData(data);
        passwordTxt.setEchoChar('*');
        if (canStoreCredentials) {
            Label storeLabel = new Label(createDialogArea, SWT.NONE);
            storeLabel.setText(Messages.getString("SvnCredentialDialog.storeInSecureStore"));
            storeCheckbox = new Button(createDialogArea, SWT.CHECK);
        }
        return parent;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Returns the user given to the constructor until OK is pressed, then the edited text.
     */
    public String getUser() {
        return this.user;
    }

    public void setCanStoreCredentials(boolean canStoreCredentials) {
        this.canStoreCredentials = canStoreCredentials;
    }

    public boolean getStoreInSecureStore() {
        return storeInSecureStore;
    }

    @Override
    protected void okPressed() {
        // The widget text is read before super.okPressed, which closes the dialog and disposes its
        // widgets.
        this.password = passwordTxt.getText();
        this.user = userTxt.getText();
        if (canStoreCredentials) {
            storeInSecureStore = storeCheckbox.getSelection();
        }
        super.okPressed();
    }
}
