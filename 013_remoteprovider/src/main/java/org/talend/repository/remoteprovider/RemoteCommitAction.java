/*
 * An action labelled Commit with the RIGHT_ICON image; running it only calls activateHook.
 */
package org.talend.repository.remoteprovider;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.repository.remoteprovider.actions.AbstractRemoteAction;

/**
 * Commit action: running it activates the hook of the remote action.
 */
public final class RemoteCommitAction extends AbstractRemoteAction {

    public RemoteCommitAction() {
        this.setText("Commit");
        this.setToolTipText("Commit");
        this.setImageDescriptor(ImageProvider.getImageDesc(EImage.RIGHT_ICON));
    }

    @Override
    protected void doRun() {
        activateHook();

    }

    /**
     * Viewer and selection are ignored, so the action does not depend on what is selected.
     */
    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
    }

}
