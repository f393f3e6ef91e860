/*
 * Context-menu group shown with the localized Git label and the Git group icon; it adds no
 * behaviour of its own and only passes these two values to AContextualGroup.
 */
package org.talend.repository.gitprovider.actions;

import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.ui.swt.group.ITreeContextualGroup;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.ui.actions.AContextualGroup;

public class GitActionGroup extends AContextualGroup implements ITreeContextualGroup {

    public GitActionGroup() {
        super(Messages.getString("GitActionGroup.git"), ImageProvider.getImageDesc(ECoreImage.GIT_GROUP)); //$NON-NLS-1$
    }

}
