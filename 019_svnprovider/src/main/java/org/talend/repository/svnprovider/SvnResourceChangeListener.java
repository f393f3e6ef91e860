/*
 * Listens to workspace change events and walks each delta to keep the SVN working copy in step
 * with one project. Added or changed files accepted by SvnAddFilter are added to SVN if not yet
 * versioned, and removed versioned files and folders are deleted from it. setProject must be
 * called before events arrive, because visit compares each project node against it. Returning true
 * from visit descends into a resource's children, false stops there.
 */
package org.talend.repository.svnprovider;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;

public class SvnResourceChangeListener implements IResourceChangeListener, IResourceDeltaVisitor {

    /**
     * Checked in visit at each project node, so it must be set before the first event.
     */
    private IProject project;

    private SvnEclipseHandler svnHandler;

    public SvnResourceChangeListener(SvnEclipseHandler svnHandler) {
        this.svnHandler = svnHandler;
    }

    public void resourceChanged(IResourceChangeEvent event) {
        IResourceDelta delta = event.getDelta();
        // Events without a delta are ignored.
        if (delta == null) {
            return;
        }

        try {
            // A CoreException stops the walk and is discarded.
            delta.accept(this);
        } catch (CoreException e) {
            // do nothing
        }
    }

    public boolean visit(IResourceDelta delta) {
        IResource resource = delta.getResource();
        // The workspace root is always descended so project nodes get checked.
        if (resource.getType() == IResource.ROOT) {
            // continue to visit children
            return true;
        }
        if (resource.getType() == IResource.PROJECT) {
            // should not respond the delta when there are changes in other projects.
            return project.equals(resource);
        }
        try {
            if (resource.getType() == IResource.FOLDER) {
                // A folder with no local location gets no SVN work; its children are visited only
                // if the filter accepts it.
                if (resource.getLocation() == null) {
                    return SvnAddFilter.INSTANCE.accept(resource);
                }
                File file = resource.getLocation().toFile();
                if (SvnAddFilter.INSTANCE.accept(resource)) {
                    // An accepted folder that no longer exists on disk is deleted from SVN, and
                    // its children are skipped.
                    if (!file.exists()) {
                        svnHandler.delete(resource);
                        return false;
                    } else {
                        if (delta.getKind() == IResourceDelta.ADDED) {
                            if (SvnAddFilter.INSTANCE.accept(resource)) {
                                if (!svnHandler.isInSvn(resource)) {
                                    svnHandler.add(resource);
                                }
                            }
                            return true;
                        } else if (delta.getKind() == IResourceDelta.REMOVED) {
                            // Removal is skipped when the folder has no location, is not
                            // versioned, or its project is closed; children are still visited.
                            if ((resource.getLocation() == null) || !svnHandler.isInSvn(resource)
                                    || !resource.getProject().isOpen()) {
                                return true;
                            }
                            try {
                                svnHandler.delete(resource);
                            } catch (Exception e) {
                                ExceptionHandler.process(e);
                            }
                            return true;
                        } else {
                            return true;
                        }
                    }
                } else {
                    // Rejected folders are never descended into, so nothing beneath them is added.
                    IPath projectRelativePath = resource.getProjectRelativePath();
                    if (!file.exists()) {
                        // For example a missing "poms/jobs" folder is deleted from SVN even though
                        // the filter rejects it; other missing rejected folders are left alone.
                        if ("poms".equals(projectRelativePath.segment(0))) { //$NON-NLS-1$
                            // missing folders under poms are deleted from svn even though they are filtered
                            svnHandler.delete(resource);
                        }
                    }
                    return false;
                }
            } else if (resource.getType() == IResource.FILE) {
                // Files have no children, so every file branch ends by returning false.
                if (delta.getKind() == IResourceDelta.ADDED) {
                    if (SvnAddFilter.INSTANCE.accept(resource)) {
                        if (!svnHandler.isInSvn(resource)) {
                            svnHandler.add(resource);
                        }
                    }
                } else if (delta.getKind() == IResourceDelta.REMOVED) {
                    // The same guards as for removed folders: nothing happens for unlocated,
                    // unversioned or closed-project files.
                    if ((resource.getLocation() == null) || !svnHandler.isInSvn(resource)
                            || !resource.getProject().isOpen()) {
                        return false;
                    }
                    try {
                        svnHandler.delete(resource);
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                } else if (delta.getKind() == IResourceDelta.CHANGED) {
                    // A content change also adds an accepted file that is not yet in SVN, not just
                    // an ADDED delta.
                    if (SvnAddFilter.INSTANCE.accept(resource)) {
                        if (!svnHandler.isInSvn(resource)) {
                            svnHandler.add(resource);
                        }
                    }
                }
            }
        } catch (PersistenceException e) {
            // Add or delete failures are reported and the node's children are not visited.
            ExceptionHandler.process(e);
        }

        return false;
    }

    public void setProject(IProject project) {
        this.project = project;
    }

    public IProject getProject() {
        return this.project;
    }

}
