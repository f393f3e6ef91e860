/*
 * Labels tree folders: "process" and "joblets" show FolderContentProvider.DEFAULT, other names
 * show unchanged, and every element gets the same branch-folder icon.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;

public class FolderLabelProvider extends LabelProvider {

    @Override
    public Image getImage(Object element) {
        return ImageProvider.getImage(EImage.BRANCH_FOLDER_ICON);
    }

    @Override
    public String getText(Object element) {
        if (element instanceof String) {
            String path = (String) element;

            if (path.equals("process") || path.equals("joblets")) { //$NON-NLS-1$ //$NON-NLS-2$
                return FolderContentProvider.DEFAULT;
            }
            return path;
        }
        // Elements that are not strings get an empty label.
        return ""; //$NON-NLS-1$
    }

}
