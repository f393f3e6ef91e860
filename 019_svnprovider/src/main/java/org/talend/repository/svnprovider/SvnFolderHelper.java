/*
 * LocalFolderHelper that skips get, delete and create for paths inside SVN metadata folders or
 * matching a status marked deleted. For such paths getFolder returns null and the other two return
 * without acting. All other paths go to the local implementation unchanged.
 */
package org.talend.repository.svnprovider;

import org.eclipse.core.runtime.IPath;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.User;
import org.talend.repository.localprovider.model.LocalFolderHelper;
import org.tigris.subversion.javahl.Status;

public class SvnFolderHelper extends LocalFolderHelper {

    private Status[] statusArray;

    protected SvnFolderHelper(Project project, User connectedUser, Status[] statusArray) {
        super(project, connectedUser);
        this.statusArray = statusArray;
    }

    /**
     * Same as the constructor; the status array may be null, and then only SVN metadata segments
     * are ignored.
     */
    public static SvnFolderHelper createInstance(Project project, User connectedUser, Status[] statusArray) {
        return new SvnFolderHelper(project, connectedUser, statusArray);

    }

    @Override
    public FolderItem getFolder(IPath path) {
        if (ignore(path)) {
            return null;
        }
        return super.getFolder(path);
    }

    @Override
    public void deleteFolder(IPath path) {
        if (ignore(path)) {
            return;
        }
        super.deleteFolder(path);
    }

    @Override
    public void createFolder(IPath path) {
        if (ignore(path)) {
            return;
        }
        super.createFolder(path);
    }

    // ignores svn metadata folders and folders deleted in svn
    private boolean ignore(IPath path) {
        // A metadata name in any segment, not only the last one, ignores the whole path.
        for (int i = 0; i < path.segmentCount(); i++) {
            String segment = path.segment(i);
            if (FilesUtils.isSVNFolder(segment)) {
                return true;
            }
        }
        if (statusArray != null) {
            for (Status status : statusArray) {
                // The status path is matched by suffix against the whole path string, and one
                // deleted match is enough to ignore it.
                if (status.getPath().endsWith(path.toString())) {
                    if (status.isDeleted()) {
                        return true;
                    }
                }
            }
            return false;
        }

        return false;
    }
}
