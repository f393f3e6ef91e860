/*
 * Opens the merge editor for each selected conflict node that can be compared. getInstance hands
 * out one shared instance. run walks the tree selection directly on the calling thread, without a
 * progress dialog, and calls openEditor for each node.
 */
package org.talend.repository.gitmerge.ui.actions;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.ui.ConflictItemNode;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

public class OpenMergeEditorAction extends AbstractConflictUIItemAction {

    private static final ImageDescriptor IMAGE_DESC = GitMergeUtils.getImageDiscriptor("/icons/circleGreen_16x16.png");

    private static final String LABEL = Messages.getString("actions.resolveConflict.openEditor.label");

    private static final String DESC = Messages.getString("actions.resolveConflict.openEditor.desc");

    /**
     * Created on the first getInstance call and kept for the life of the class, so every caller
     * shares the same action.
     */
    private static OpenMergeEditorAction openMergeEditorAction = null;

    private OpenMergeEditorAction() {

        this.setText(LABEL);
        this.setToolTipText(DESC);
    }

    public static OpenMergeEditorAction getInstance() {

        if (openMergeEditorAction == null) {
            openMergeEditorAction = new OpenMergeEditorAction();
        }

        return openMergeEditorAction;
    }

    @Override
    public void run() {
        ISelection selection = null;
        try {
            selection = this.getSelection();
        } catch (Exception e1) {
            ExceptionHandler.process(e1);
        }
        if (selection instanceof IStructuredSelection) {

            Iterator<?> objIterator = ((IStructuredSelection) selection).iterator();
            
            if(objIterator == null) {
                return ;
            }
            
            // Entries that are not nodes are skipped; a failure on one node is reported and the
            // loop goes on to the next.
            while (objIterator.hasNext()) {
                Object obj = objIterator.next();
                if (obj instanceof ConflictItemNode) {
                    try {
                        this.openEditor((ConflictItemNode) obj);
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the node says it can be compared and the editor opens without
     * throwing; otherwise nothing is opened and the result is false, which run ignores.
     */
    public boolean openEditor(ConflictItemNode itemNode) throws Exception {
        boolean isSucceed = false;

        if (itemNode.canCompare()) {
            itemNode.openConflictEditor();
            isSucceed = true;
        }

        return isSucceed;
    }

}
