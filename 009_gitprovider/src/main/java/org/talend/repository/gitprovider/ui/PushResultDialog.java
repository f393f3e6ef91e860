/*
 * Shows the outcome of a push in a title-area dialog. The title names the destination, and the
 * message says whether every remote ref update ended OK or UP_TO_DATE. A table then gives one row
 * per update with its source ref, remote name, status and message, and a read-only text area is
 * added only when the server returned messages. The dialog either blocks as a modal dialog or
 * stays open without blocking, depending on the constructor flag, and it offers a single Close
 * button.
 */
package org.talend.repository.gitprovider.ui;

import org.eclipse.egit.ui.internal.push.PushMode;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Reports a push: for each ref sent to the destination, its local and remote names, the status the server
 * answered and its message; then the messages of the server.
 */
public class PushResultDialog extends TitleAreaDialog {

    private final Repository repository;

    private final PushResult result;

    private final String destination;

    private final boolean modal;

    private final PushMode pushMode;

    private Table table;

    /**
     * With modal true, the application-modal default is kept. With modal false, that bit is
     * cleared and MODELESS is added. The shell is resizable in both cases, and open() blocks only
     * when the dialog is modal.
     */
    public PushResultDialog(Shell parentShell, Repository repository, PushResult result, String destination,
            boolean modal, PushMode pushMode) {
        super(parentShell);
        this.repository = repository;
        this.result = result;
        this.destination = destination;
        this.modal = modal;
        this.pushMode = pushMode;
        setShellStyle(modal ? getShellStyle() | SWT.RESIZE : (getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.MODELESS
                | SWT.RESIZE);
        setBlockOnOpen(modal);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title uses the name of the folder that contains the repository directory; for a
        // directory /work/proj/.git this gives "proj".
        newShell.setText("Push Results: " + repository.getDirectory().getParentFile().getName()); //$NON-NLS-1$
    }

    /** Whether every ref was taken by the server (or was already up to date). */
    public static boolean isSuccessful(PushResult result) {
        // Returns true when the update list is empty; any status other than OK or UP_TO_DATE gives
        // false.
        for (RemoteRefUpdate update : result.getRemoteUpdates()) {
            if (update.getStatus() != RemoteRefUpdate.Status.OK && update.getStatus() != RemoteRefUpdate.Status.UP_TO_DATE) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Gerrit pushes get their own title prefix; the destination string is appended as it is.
        setTitle((pushMode == PushMode.GERRIT ? "Pushed to Gerrit " : "Pushed to ") + destination); //$NON-NLS-1$ //$NON-NLS-2$
        if (isSuccessful(result)) {
            setMessage("The push was accepted."); //$NON-NLS-1$
        } else {
            setErrorMessage("The push was rejected."); //$NON-NLS-1$
        }
        // The four columns are 160 pixels wide each and fill the dialog area.
        table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (String title : new String[] { "Local", "Remote", "Status", "Message" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(title);
            column.setWidth(160);
        }
        for (RemoteRefUpdate update : result.getRemoteUpdates()) {
            TableItem item = new TableItem(table, SWT.NONE);
            // String.valueOf writes "null" when an update has no source ref, and a null message is
            // shown as an empty cell.
            item.setText(new String[] { String.valueOf(update.getSrcRef()), update.getRemoteName(), update.getStatus().name(),
                    update.getMessage() == null ? "" : update.getMessage() }); //$NON-NLS-1$
        }
        String messages = result.getMessages();
        // The text area is added only when the server returned non-empty messages; its height hint
        // is 60 pixels.
        if (messages != null && !messages.isEmpty()) {
            Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.heightHint = 60;
            text.setLayoutData(data);
            text.setText(messages);
        }
        return area;
    }

    /**
     * Null until createDialogArea has run.
     */
    public Table getTable() {
        return table;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The Close label uses OK_ID, so closing returns OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
