/*
 * Shows a JFace question dialog listing the handler's modified files and offering reset, commit or
 * cancel. Reset and commit run the matching git operation first and then close the dialog with
 * that button's id. If the operation throws, the dialog closes with the cancel id 2 instead and
 * the exception is reported, so callers can read the return code as the outcome. The handler must
 * be non-null, since both the table and the button actions use it.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class UncommittedChangesDiag extends MessageDialog {

    private GitHandler handler = null;

    /**
     * The button array fixes the ids the dialog returns: 0 reset, 1 commit, 2 cancel, with reset
     * (index 0) as the default button.
     */
    public UncommittedChangesDiag(Shell parentShell, GitHandler handler) {
        super(parentShell, Messages.getString("GitUIProviderService.hasUncommittedFiles.title"), null, //$NON-NLS-1$
                Messages.getString("GitUIProviderService.hasUncommittedFiles.msg"), MessageDialog.QUESTION, //$NON-NLS-1$
                new String[] { Messages.getString("GitUIProviderService.hasUncommittedFiles.btn.reset"), //$NON-NLS-1$
                        Messages.getString("GitUIProviderService.hasUncommittedFiles.btn.commit"), //$NON-NLS-1$
                        IDialogConstants.CANCEL_LABEL }, 0);

        this.handler = handler;
    }

    protected Control createCustomArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new FillLayout());

        TableViewer branchesList = new TableViewer(area);
        branchesList.setContentProvider(ArrayContentProvider.getInstance());
        branchesList.setLabelProvider(new ColumnLabelProvider());
        branchesList.setInput(handler.getModifiedFiles());

        GridData layoutData = new GridData(GridData.FILL_BOTH);
        // The table height is the row count times the item height, where rows are the file count
        // plus one, capped at 20. For example, 5 files give 6 rows and 40 files give 20 rows.
        layoutData.heightHint = Math.min(20, handler.getModifiedFiles().size() + 1) * branchesList.getTable().getItemHeight();
        area.setLayoutData(layoutData);
        return area;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == 0) {
            // reset and continue
            try {
                handler.reset();
                super.buttonPressed(buttonId);
            } catch (Exception e) {
                // Closing with the cancel id on failure keeps callers from going on as if the
                // reset had succeeded.
                super.buttonPressed(2);
                ExceptionHandler.process(e);
            }
        } else if (buttonId == 1) {
            // commit and continue
            try {
                // The current project is staged before the commit, so the commit takes in the
                // changes listed above.
                handler.addIndex(ProjectManager.getInstance().getCurrentProject());
                handler.commit(null, "Commit all changes before switching branch", new NullProgressMonitor());
                super.buttonPressed(buttonId);
            } catch (Exception e) {
                super.buttonPressed(2);
                ExceptionHandler.process(e);
            }
        } else {
            // Cancel, or any other id, closes the dialog without touching the repository.
            super.buttonPressed(buttonId);
        }
    }
}
