/*
 * Eclipse move/delete hook that routes deletes and moves of versioned files and folders in one
 * project through SvnEclipseHandler, then records the result in the resource tree. Returning true
 * tells Eclipse the hook handled the operation; false lets Eclipse do its default work. Resources
 * under a ".svn" segment are claimed with true and nothing is done, so working-copy metadata is
 * never touched by these operations. Project deletes and moves always go to the default.
 */
package org.talend.repository.svnprovider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.IResourceTree;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.PersistenceException;

public class SvnMoveDeleteHook implements IMoveDeleteHook {

    /**
     * Only resources in this project are handled; those of other projects get the default
     * behaviour.
     */
    private IProject project;

    private SvnEclipseHandler svnHandler;

    public SvnMoveDeleteHook(IProject project, SvnEclipseHandler svnHandler) {
        this.project = project;
        this.svnHandler = svnHandler;
    }

    /**
     * A path counts when one of its segments is exactly ".svn".
     */
    private boolean isInternalSvnResource(IResource resource) {
        for (String segment : resource.getProjectRelativePath().segments()) {
            if (".svn".equals(segment)) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    public boolean deleteFile(IResourceTree tree, IFile file, int updateFlags, IProgressMonitor monitor) {
        if (isInternalSvnResource(file)) {
            return true;
        }
        // The SVN delete runs first, then tree.deletedFile updates the workspace; if SVN throws,
        // false is returned so Eclipse deletes the file itself.
        if (file.getProject().equals(project) && (svnHandler != null) && svnHandler.isInSvn(file)) {
            try {
                svnHandler.delete(file);
                tree.deletedFile(file);
                return true;
            } catch (PersistenceException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean deleteFolder(IResourceTree tree, IFolder folder, int updateFlags, IProgressMonitor monitor) {
        if (isInternalSvnResource(folder)) {
            return true;
        }
        if (folder.getProject().equals(project) && (svnHandler != null) && svnHandler.isInSvn(folder)) {
            try {
                svnHandler.delete(folder);
                tree.deletedFolder(folder);
                return true;
            } catch (PersistenceException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returning false leaves project deletion entirely to Eclipse.
     */
    public boolean deleteProject(IResourceTree tree, IProject project, int updateFlags, IProgressMonitor monitor) {
        return false;
    }

    public boolean moveFile(IResourceTree tree, IFile source, IFile destination, int updateFlags, IProgressMonitor monitor) {
        if (isInternalSvnResource(source)) {
            return true;
        }
        if (source.getProject().equals(project) && (svnHandler != null) && svnHandler.isInSvn(source)) {
            try {
                svnHandler.move(source, destination);
                // The workspace tree is told about the move only after SVN moved the file; on
                // failure Eclipse performs a plain move.
                tree.movedFile(source, destination);
                return true;
            } catch (PersistenceException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean moveFolder(IResourceTree tree, IFolder source, IFolder destination, int updateFlags, IProgressMonitor monitor) {
        if (isInternalSvnResource(source)) {
            return true;
        }
        if (source.getProject().equals(project) && (svnHandler != null) && svnHandler.isInSvn(source)) {
            try {
                svnHandler.move(source, destination);
                // movedFolderSubtree updates the workspace for the folder and everything below it
                // in one step.
                tree.movedFolderSubtree(source, destination);
                return true;
            } catch (PersistenceException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean moveProject(IResourceTree tree, IProject source, IProjectDescription description, int updateFlags,
            IProgressMonitor monitor) {
        return false;
    }
}
