/*
 * Supplies icons and text for item files in the selection tree and leaves every other element to
 * the parent provider.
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
            File f = (File) element;
            // Converting through Path gives forward-slash separators, so the folder checks below
            // match on every platform.
            IPath path = new Path(f.toString());
            String pathStr = path.toString();
            // The path string is first passed to getImage; only when that yields null is the path
            // checked for the joblet folder, then the process folder, with the joblet check
            // skipped when that type is not defined.
            Image image = getImage(pathStr);
            if (image != null) {
                return image;
            } else {// maybe others
                if (ERepositoryObjectType.JOBLET != null && pathStr.contains("/" + ERepositoryObjectType.JOBLET.getFolder() + "/")) {//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                    return ImageProvider.getImage(EImage.JOBLET_ICON);
                } else if (pathStr.contains("/" + ERepositoryObjectType.PROCESS.getFolder() + "/")) {//$NON-NLS-1$ //$NON-NLS-2$
                    return ImageProvider.getImage(EImage.JOB_ICON);
                }
            }
        }
        // Non-file elements, and files in neither folder without an image, get the parent's image.
        return super.getImage(element);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {
        if (element instanceof File) {
            // Uses the same formatted name as the compare tool, so tree labels match the names
            // used for version lookup.
            return AbstractCompareTool.formatString(((File) element).getName());
        } else {
            return super.getText(element);
        }
    }

}
