/*
 * Asks the user for the SSH user name to use with a git remote. It shows the remote URI in a
 * read-only field and the user name in an editable field below it. The custom area is built during
 * super.createDialogArea, and only after that are the fields filled from the URI and the listener
 * attached. Each edit of the name rebuilds the URI with the new user and refreshes the displayed
 * URL. The caller reads the result through getUserName once open has returned.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class SshUserNameDialog extends MessageDialog {

    /**
     * MessageDialog returns the index of the pressed button, so 0 and 1 match the order of the OK
     * and Cancel labels passed to the constructor.
     */
    public static int OK = 0;

    public static int CANCEL = 1;

    private Label urlLabel;

    private Label userNameLabel;

    private Text urlText;

    private Text userNameText;

    private URIish uri;

    private String userName = "";

    public SshUserNameDialog(final Shell parentShell, URIish uri) {
        super(
                parentShell,
                Messages.getString("SshUserNameDialog.title"), null, Messages.getString("SshUserNameDialog.message"), MessageDialog.NONE,//$NON-NLS-1$ //$NON-NLS-2$
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
        this.uri = uri;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        // MessageDialog builds its message area and then calls createCustomArea, so the text
        // fields exist once this returns.
        Control ctrl = super.createDialogArea(parent);

        initFields();
        addListeners();
        return ctrl;
    }

    protected Control createCustomArea(final Composite parent) {
        // The casts depend on the composite handed in by MessageDialog using a GridLayout with
        // GridData. The layout is switched to two columns so that each label sits beside its
        // field.
        GridLayout gridLayout = (GridLayout) parent.getLayout();
        gridLayout.numColumns = 2;
        gridLayout.makeColumnsEqualWidth = false;
        GridData gridData = (GridData) parent.getLayoutData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;

        urlLabel = new Label(parent, SWT.NONE);
        urlLabel.setText(Messages.getString("SshUserNameDialog.urlLabel"));//$NON-NLS-1$
        GridData gd = new GridData(GridData.BEGINNING);
        urlLabel.setLayoutData(gd);

        urlText = new Text(parent, SWT.BORDER);
        urlText.setEditable(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        urlText.setLayoutData(gd);

        userNameLabel = new Label(parent, SWT.NONE);
        userNameLabel.setText(Messages.getString("SshUserNameDialog.urlText"));//$NON-NLS-1$
        gd = new GridData(GridData.BEGINNING);
        userNameLabel.setLayoutData(gd);

        userNameText = new Text(parent, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        userNameText.setLayoutData(gd);
        return parent;
    }

    private void initFields() {
        String url = uri.toString();
        urlText.setText(url);
        urlText.setToolTipText(url);
        userNameText.setFocus();
        // The URI may already carry a user. In that case it is prefilled and fully selected so
        // that typing replaces it; otherwise userName stays "".
        String name = uri.getUser();
        if (name != null) {
            userNameText.setText(name);
            userNameText.selectAll();
            userName = name;
        }
    }

    private void addListeners() {
        // The listener is added after initFields, so the prefill does not trigger it.
        userNameText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                userName = userNameText.getText();
                // URIish.setUser returns a new instance, so the field is reassigned to keep the
                // shown URL in step with each keystroke.
                uri = uri.setUser(userName);
                String url = uri.toString();
                urlText.setText(url);
                urlText.setToolTipText(url);
            }
        });
    }

    /**
     * Returns the last text typed, the user already in the URI, or "" if neither exists.
     */
    public String getUserName() {
        return userName;
    }

}
