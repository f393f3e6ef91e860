/*
 * An inherited push action that is labelled "Publish branch" and shown with its own icon.
 */
package org.talend.repository.gitprovider.ui.action;

import org.talend.repository.gitprovider.ui.GitImages;

public class PublishBranchAction extends PushAction {

    public PublishBranchAction() {
        setText("Publish branch"); //$NON-NLS-1$
        setImageDescriptor(GitImages.getImageDescriptor(GitImages.IMAGE_PUBLISH_BRANCH));
    }
}
