/*
 * Routes the resource manager's move and copy of XMI resources through an SVN handler, so that the
 * version-control layer records them. A move also updates the EMF resource URI and refreshes the
 * workspace.
 */
package org.talend.repository.svnprovider.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.repository.utils.URIHelper;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.svnprovider.SvnEclipseHandler;

public class SvnXmiResourceManager extends XmiResourceManager {

    /**
     * Set once by the constructor. Every move and copy in this class goes through it.
     */
    private SvnEclipseHandler svnHandler;

    public SvnXmiResourceManager(SvnEclipseHandler handler) {
        this.svnHandler = handler;
    }

    public void moveResource(Resource resource, IPath path) throws PersistenceException {
        IFile srcFile = URIHelper.getFile(resource.getURI());
        IFile desFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);

        // The SVN move runs before the URI change. If it throws, the resource keeps pointing at
        // the source file.
        svnHandler.move(srcFile, desFile);
        resource.setURI(URIHelper.convert(path));
        try {
            // Refreshing the destination folder one level deep lets the workspace see the moved
            // file. A refresh failure is wrapped as a PersistenceException.
            desFile.getParent().refreshLocal(IResource.DEPTH_ONE, null);
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.talend.core.repository.utils.XmiResourceManager#copyResource(org.eclipse.emf.ecore.resource.Resource,
     * org.eclipse.core.runtime.IPath)
     */
    @Override
    protected void copyResource(Resource resource, IPath path) throws PersistenceException {
        IFile srcFile = URIHelper.getFile(resource.getURI());
        IFile desFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        // The source is passed as an OS file-system path, not as a workspace file.
        svnHandler.copy(srcFile.getLocation().toOSString(), desFile, -1);
    }

}
