/*
 * Resolves each selected conflict node by keeping our side. run reads the tree selection on the
 * calling thread and copies it into a list. It hands the list to a cancelable progress dialog,
 * whose worker thread calls acceptOurs. That method walks the list, resolves each node through its
 * conflict item and then reloads it with the inherited refresh helper.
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
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.ui.ConflictItemNode;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

public class AcceptOursAction extends AbstractConflictUIItemAction {

    private static ImageDescriptor IMAGE_DESC = GitMergeUtils.getImageDiscriptor("/icons/circleGreen_16x16.png");

    private static final String LABEL = Messages.getString("actions.resolveConflict.acceptOurs.label");

    private static final String DESC = Messages.getString("actions.resolveConflict.acceptOurs.desc");

    public AcceptOursAction() {

        this.setText(LABEL);
        this.setToolTipText(DESC);
    }

    @Override
    public void run() {
        // If fetching the selection fails, the error is reported and selection stays null, so the
        // instanceof test below fails and nothing runs.
        ISelection selection = null;
        try {
            selection = this.getSelection();
        } catch (Exception e1) {
            ExceptionHandler.process(e1);
        }
        if (selection instanceof IStructuredSelection) {

            Iterator<?> objIterator = ((IStructuredSelection) selection).iterator();
            
            if(objIterator == null) {
                return;
            }
            
            // The selection is copied before the dialog starts, so the worker thread reads only
            // this snapshot and never the tree selection itself.
            List<Object> selections = new LinkedList<>();
            objIterator.forEachRemaining(c -> selections.add(c));
            
            IRunnableWithProgress acceptOursProgress = new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    acceptOurs(monitor, selections);
                }
            };

            ProgressMonitorDialog dialog = new ProgressMonitorDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            try {
                // fork=true runs the work off the UI thread, and cancelable=true lets the user
                // stop it between items; any throwable except TimeoutException is reported and
                // none leaves run.
                dialog.run(true, true, acceptOursProgress);
            } catch (Throwable e) {
                if (!(e instanceof TimeoutException)) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    private boolean acceptOurs(IProgressMonitor monitor, List<Object> selections) {

        SubMonitor convert = SubMonitor.convert(monitor,
                Messages.getString("actions.resolveConflict.acceptOurs.dialog.message"), selections.size());
        // One child monitor is created once and shared by every item's acceptOurs call; the parent
        // monitor counts one tick per list entry.
        SubMonitor subMonitor = convert.newChild(-1);
        for (Object obj : selections) {
            
            // Cancellation is checked only before each item, so items already resolved stay
            // resolved; run ignores the false result.
            if(monitor != null && monitor.isCanceled() ) {
                return false;
            }
            
            if (obj instanceof ConflictItemNode) {
                try {
                    ConflictItemNode conflictItemNode = (ConflictItemNode) obj;
                    AbstractConflictItem conflictItem = conflictItemNode.getConflictItem();
                    // These steps run in this order; if one throws, the rest for this node,
                    // including the refresh, are skipped, and the error is reported before the
                    // next entry.
                    conflictItem.acceptOurs(subMonitor);
                    conflictItem.addIndex();
                    conflictItem.markAsResolved(ConflictStatus.KEEP_SELF_VERSION);
                    conflictItem.afterConflictResolved();
                    
                    this.refreshLocalsVersion(conflictItemNode);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
            
            // Every entry gets a tick, even one that is not a node or that failed: with three
            // entries, one of them not a node, the count still reaches 3 of 3.
            convert.worked(1);
        }
        
        return true;
    }
}
