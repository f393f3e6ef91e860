/*
 * Labels every tree node with the branch folder icon. A DirEntry shows its path name, except that
 * "process" and "joblets" show FolderContentProvider.DEFAULT. Any other element gets empty text.
 */
package org.talend.repository.svnprovider.ui.dialog;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.tigris.subversion.javahl.DirEntry;

public class FolderLabelProvider extends LabelProvider {

    @Override
    public Image getImage(Object element) {
        return ImageProvider.getImage(EImage.BRANCH_FOLDER_ICON);
    }

    @Override
    public String getText(Object element) {
        String path = "";
        if (element instanceof DirEntry) {
            path = ((DirEntry) element).getPath();
            if(path.equals("process") || path.equals("joblets")){
                return FolderContentProvider.DEFAULT;
            }
            return path;
        } 
        return path;
    }
    

}
