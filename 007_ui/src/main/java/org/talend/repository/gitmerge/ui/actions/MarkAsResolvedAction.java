/*
 * Marks each selected conflict node as resolved without first applying either side's version,
 * unlike the accept actions. run copies the tree selection into a list and passes it to a
 * cancelable progress dialog. The dialog's worker thread calls markAsResolved, which updates each
 * node's conflict item and then reloads the node through the inherited refresh helper.
 */
package org.talend.repository.gitmerge.ui.actions;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.ui.ConflictItemNode;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

public class MarkAsResolvedAction extends AbstractConflictUIItemAction {

    private static ImageDescriptor IMAGE_DESC = GitMergeUtils.getImageDiscriptor("/icons/circleGreen_16x16.png");

    private static final String LABEL = Messages.getString("actions.resolveConflict.markAsResolved.label");

    private static final String DESC = Messages.getString("actions.resolveConflict.markAsResolved.message");

    public MarkAsResolvedAction() {

        this.setText(LABEL);
        this.setToolTipText(DESC);
    }

    @Override
    public void run() {
        // A failed fetch is reported and leaves selection null, so the instanceof test below fails
        // and the action does nothing.
        ISelection selection = null;
        try {
            selection = this.getSelection();
        } catch (Exception e1) {
            ExceptionHandler.process(e1);
        }
        if (selection instanceof IStructuredSelection) {

            Iterator<?> objIterator = ((IStructuredSelection) selection).iterator();

            if (objIterator == null) {
                return;
            }

            // The list is a snapshot taken on the calling thread, so the forked worker does not
            // read the tree selection.
            List<Object> selections = new LinkedList<>();
            objIterator.forEachRemaining(c -> selections.add(c));

            IRunnableWithProgress markAsResolvedProgress = new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    markAsResolved(monitor, selections);
                }
            };

            ProgressMonitorDialog dialog = new ProgressMonitorDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            try {
                // The work runs forked and can be cancelled; all throwables except
                // TimeoutException are reported and none propagate.
                dialog.run(true, true, markAsResolvedProgress);
            } catch (Throwable e) {
                if (!(e instanceof TimeoutException)) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    private boolean markAsResolved(IProgressMonitor monitor, List<Object> selections) {

        // No child monitor is created here because none of the steps takes one; only the parent
        // advances, one tick per entry.
        SubMonitor convert = SubMonitor.convert(monitor,
                Messages.getString("actions.resolveConflict.markAsResolved.dialog.message"), selections.size());
        for (Object obj : selections) {

            // Cancellation is checked only between items; nodes already marked stay marked, and
            // run ignores the false result.
            if (monitor != null && monitor.isCanceled()) {
                return false;
            }

            if (obj instanceof ConflictItemNode) {
                try {
                    ConflictItemNode conflictItemNode = (ConflictItemNode) obj;
                    AbstractConflictItem conflictItem = conflictItemNode.getConflictItem();
                    // markAsResolved takes no status here, while the accept actions pass the side
                    // they kept; if a step throws, the remaining steps and the refresh are skipped
                    // for this node only.
                    conflictItem.addIndex();
                    conflictItem.markAsResolved();
                    conflictItem.afterConflictResolved();
                    
                    this.refreshLocalsVersion(conflictItemNode);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
            
            // Entries that are not nodes, and nodes that failed, still count: with four entries
            // the progress ends at 4 of 4.
            convert.worked(1);
        }

        return true;
    }
}
