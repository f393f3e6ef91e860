/*
 * Labels tree entries in the selection dialog. For raw item files it picks the icon from which
 * type folder appears in the path, and the text from formatString of the file name; other elements
 * use the parent provider.
 */
package org.talend.repository.gitprovider.ui.compare;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.tis.showchanges.tool.AbstractCompareTool;
import org.talend.repository.remoteprovider.ui.dialog.repository.RepositorySelectionTreeLabelProvider;

public class GitRepositorySelectionTreeLabelProvider extends RepositorySelectionTreeLabelProvider {

    @Override
    public Image getImage(Object element) {
    	if (element instanceof File) {
            File f = (File)element;
            // Converting through Path gives forward slashes, so the "/folder/" checks below also
            // match Windows paths.
            IPath path = new Path(f.toString());
            String pathStr = path.toString();
            // Joblets are checked first, and only when that type constant exists. A path
            // containing both folders gets the joblet icon, and a file under neither falls through
            // to the parent's image.
            if (ERepositoryObjectType.JOBLET != null && pathStr.contains("/"+ERepositoryObjectType.JOBLET.getFolder()+"/")) {
                return ImageProvider.getImage(EImage.JOBLET_ICON);
            }
            if (pathStr.contains("/"+ERepositoryObjectType.PROCESS.getFolder()+"/")) {
                return ImageProvider.getImage(EImage.JOB_ICON);
            }
    	}
    	return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
    	if (element instanceof File) {
    		return AbstractCompareTool.formatString(((File) element).getName());
    	}
    	return super.getText(element);
    }

}
