/*
 * Labels folder nodes with one branch-folder icon for every element and the String itself as text,
 * except that process and joblets show as FolderContentProvider.DEFAULT.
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
            // Both names map to the same default label; any other String shows as is, and
            // non-Strings get an empty label.
            if (path.equals("process") //$NON-NLS-1$
                    || path.equals("joblets")) { //$NON-NLS-1$
                return FolderContentProvider.DEFAULT;
            }
            return path;
        } else {
            return ""; //$NON-NLS-1$
        }
    }

}
