/*
 * Folder view whose members hide SVN metadata subfolders and subfolders that the given status
 * array marks as deleted. Files and the remaining folders are returned unchanged, in their
 * original order.
 */
package org.talend.repository.svnprovider;

import java.util.ArrayList;

import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.talend.commons.utils.io.FilesUtils;
import org.tigris.subversion.javahl.Status;

public class SvnFakeFolder extends Folder {

    /**
     * May be null, and then only SVN metadata folders are hidden.
     */
    private Status[] statusArray;

    protected SvnFakeFolder(IFolder folder, Status[] statusArray) {
        // Same full path and workspace as the given folder, so members are read from the same
        // place.
        super(folder.getFullPath(), (Workspace) folder.getWorkspace());
        this.statusArray = statusArray;
    }

    @Override
    public IResource[] members() throws CoreException {
        IResource[] members = super.members();
        ArrayList<IResource> newMembers = new ArrayList<IResource>();

        for (IResource resource : members) {
            boolean toAdd = true;
            if (resource.getType() == IResource.FOLDER) {
                if (FilesUtils.isSVNFolder(resource.getName())) {
                    toAdd = false;
                } else {
                    if (statusArray != null) {
                        for (Status status : statusArray) {
                            // Matching is by suffix, so a status path ending in process/jobs
                            // matches a folder whose project-relative path is process/jobs.
                            if (status.getPath().endsWith(resource.getProjectRelativePath().toString())) {
                                if (status.isDeleted()) {
                                    toAdd = false;
                                }
                            }
                        }
                    }
                }

            }
            if (toAdd) {
                newMembers.add(resource);
            }
        }
        // A new array is returned, so the base members are not changed.
        return newMembers.toArray(new IResource[0]);
    }

}
