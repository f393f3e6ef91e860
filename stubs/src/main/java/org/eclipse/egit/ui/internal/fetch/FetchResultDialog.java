// Stand-in for EGit's fetch result dialog: lists what a fetch updated (each remote ref, its local tracking ref,
// the result and the ids before and after).
package org.eclipse.egit.ui.internal.fetch;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.jgit.transport.TrackingRefUpdate;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FetchResultDialog extends TitleAreaDialog {

    private final Repository repository;

    private final FetchResult result;

    private final String sourceString;

    /** The stand-in has no fetch configuration to open: the dialog never offers it. */
    private boolean showConfigureButton;

    private Table table;

    public FetchResultDialog(Shell parentShell, Repository repository, FetchResult result, String sourceString) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.repository = repository;
        this.result = result;
        this.sourceString = sourceString;
    }

    public void showConfigureButton(boolean show) {
        this.showConfigureButton = show;
    }

    public Table getTable() {
        return table;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Fetch Results"); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        setTitle("Fetched from " + sourceString); //$NON-NLS-1$
        setMessage(result.getTrackingRefUpdates().isEmpty() ? "Nothing was fetched." //$NON-NLS-1$
                : "Updates of " + repository.getDirectory().getParentFile().getName()); //$NON-NLS-1$
        table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (String title : new String[] { "Remote", "Local", "Result", "Change" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(title);
            column.setWidth(150);
        }
        for (TrackingRefUpdate update : result.getTrackingRefUpdates()) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] { update.getRemoteName(), update.getLocalName(), update.getResult().name(),
                    update.getOldObjectId().abbreviate(7).name() + ".." + update.getNewObjectId().abbreviate(7).name() }); //$NON-NLS-1$
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
