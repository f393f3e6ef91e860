/*
 * Chooses icons and labels for SVN directory entries in the repository selection tree. In normal
 * mode icons depend on the entry name, with "trunk", "branches" and "tags" getting their own icons
 * and every other entry a branch-folder icon. In compare mode the icon is looked up from the
 * entry's full path first and otherwise falls back to a joblet or job icon based on the absolute
 * path, and labels lose their last underscore-separated segment. getFullPath exports the
 * properties file of a repository item from SVN into a local temporary location.
 */
package org.talend.repository.svnprovider.ui.dialog;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Priority;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.ui.dialog.repository.RepositorySelectionTreeLabelProvider;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.DirEntry;

public class SvnRepositorySelectionTreeLabelProvider extends RepositorySelectionTreeLabelProvider {

    private boolean isSVNCompare = false;

    /**
     * Gives access to the current project and its SvnHandler for getFullPath.
     */
    private SVNUtil svnUtil;

    public SvnRepositorySelectionTreeLabelProvider(boolean isSVNCompare) {
        this.isSVNCompare = isSVNCompare;
        svnUtil = new SVNUtil();
    }

    @Override
    public Image getImage(Object element) {

        if (element != null && element instanceof DirEntry) {
            if (!isSVNCompare) {
                if (((DirEntry) element).getPath().equals("trunk")) {
                    return ImageProvider.getImage(EImage.TRUNK_ICON);
                } else if (((DirEntry) element).getPath().equals("branches")) {
                    return ImageProvider.getImage(EImage.BRANCHES_ICON);
                } else if (((DirEntry) element).getPath().equals("tags")) {
                    return ImageProvider.getImage(EImage.TAGS_ICON);
                }
                return ImageProvider.getImage(EImage.BRANCH_FOLDER_ICON);
            }

            // SVN Compare

            String elemPath = ((DirEntry) element).getAbsPath() + "/" + ((DirEntry) element).getPath();
            // Builds the same absPath + "/" + path string used elsewhere to identify an entry,
            // then tries a path-based image first.
            Image image = getImage(elemPath);
            if (image != null) {
                return image;
            } else {
                // "joblets" is checked before "process", so a path containing both gets the joblet
                // icon.
                if (((DirEntry) element).getAbsPath().contains("joblets")) {
                    return ImageProvider.getImage(EImage.JOBLET_ICON);
                }
                if (((DirEntry) element).getAbsPath().contains("process")) {
                    return ImageProvider.getImage(EImage.JOB_ICON);
                }
            }
        }
        return super.getImage(element);
    }

    protected org.eclipse.core.runtime.IPath getFullPath(String filePath) {
        org.eclipse.core.runtime.IPath path = null;
        try {
            // A uniquely named temporary file is created and deleted only to reuse its name as the
            // local export path.
            File tempFolder = File.createTempFile("Compare", null);
            tempFolder.delete();
            path = new org.eclipse.core.runtime.Path(tempFolder.getCanonicalPath());
        } catch (IOException e) {
            try {
                // If the temporary file cannot be created, the raw location of the current
                // project's "temp" folder is used instead.
                IFolder folder = ResourceUtils.getFolder(
                        ResourcesPlugin.getWorkspace().getRoot().getProject(
                                ProjectManager.getInstance().getCurrentProject().getTechnicalLabel()), "temp", false);
                path = folder.getRawLocation();
            } catch (PersistenceException e1) {
                ExceptionHandler.process(e1, Priority.WARN);
            }
        }

        if (path != null) {
            // The item's extension is replaced, so "jobs/a.item" under the temporary path becomes
            // "jobs/a.properties".
            path = path.append(filePath).removeFileExtension().addFileExtension("properties");
            String svnUrl = SVNUtil.getSVNProjectURL(svnUtil.getProject().getEmfProject());
            IPath svnUrlPath = new org.eclipse.core.runtime.Path(svnUrl);
            // Two trailing segments are removed from the project URL before the file path is
            // appended; for example "x/y/z" plus "jobs/a.item" gives "x/jobs/a.properties".
            svnUrlPath = svnUrlPath.removeLastSegments(1).removeLastSegments(1).append(filePath).removeFileExtension()
                    .addFileExtension("properties");
            try {
                // Returns the local path only when the export succeeds; any exception is logged as
                // a warning and yields null.
                svnUtil.getSvnHandler().doExport(svnUrlPath.toString(), path.toPortableString(), -1L, false);
                return path;
            } catch (Exception e) {
                ExceptionHandler.process(e, Priority.WARN);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public String getText(Object element) {

        if (element != null && element instanceof DirEntry) {

            String path = ((DirEntry) element).getPath();
            // In compare mode "job_a_0.1" splits into "job", "a" and "0.1"; the loop joins all but
            // the last part with underscores, giving "job_a".
            if (isSVNCompare && path.contains("_")) {// drop the last "_" segment
                String[] pas = path.split("_");
                StringBuffer buff = new StringBuffer();
                for (int i = 0; i < pas.length - 1; i++) {
                    buff.append(pas[i]);
                    // No underscore follows the last kept part, so the result never ends with one.
                    if (i < pas.length - 2) {
                        buff.append("_");
                    }
                }
                return buff.toString();
            } else {
                return path;
            }
        }
        return super.getText(element);
    }

}
