// Stand-in for the host's workspace-resource helper: hands on to the Eclipse workspace where one runs.
package org.talend.commons.utils.workbench.resources;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The Eclipse project of a project, named by its technical label. Without a running Eclipse workspace (it needs
     * an OSGi framework), this fails with a PersistenceException.
     */
    public static IProject getProject(Project project) throws PersistenceException {
        try {
            return ResourcesPlugin.getWorkspace().getRoot().getProject(project.getTechnicalLabel());
        } catch (IllegalStateException e) {
            throw new PersistenceException(e);
        }
    }

    /** The Eclipse project of that technical label. */
    public static IProject getProject(String technicalLabel) throws PersistenceException {
        try {
            return ResourcesPlugin.getWorkspace().getRoot().getProject(technicalLabel);
        } catch (IllegalStateException e) {
            throw new PersistenceException(e);
        }
    }

    /** The folder of that project-relative path; with mustExist, a missing folder is an error. */
    public static org.eclipse.core.resources.IFolder getFolder(IProject project, String path, boolean mustExist)
            throws PersistenceException {
        org.eclipse.core.resources.IFolder folder = project.getFolder(path);
        if (mustExist && !folder.exists()) {
            throw new PersistenceException("Folder " + folder.getFullPath() + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return folder;
    }

    /** Creates the folder (and its missing parents). */
    public static void createFolder(org.eclipse.core.resources.IFolder folder) throws PersistenceException {
        try {
            if (folder.getParent() instanceof org.eclipse.core.resources.IFolder && !folder.getParent().exists()) {
                createFolder((org.eclipse.core.resources.IFolder) folder.getParent());
            }
            if (!folder.exists()) {
                folder.create(true, true, null);
            }
        } catch (org.eclipse.core.runtime.CoreException e) {
            throw new PersistenceException(e);
        }
    }

    /** Deletes what the folder holds. */
    public static void emptyFolder(org.eclipse.core.resources.IFolder folder) throws PersistenceException {
        try {
            folder.refreshLocal(org.eclipse.core.resources.IResource.DEPTH_INFINITE, null);
            for (org.eclipse.core.resources.IResource member : folder.members()) {
                member.delete(true, null);
            }
        } catch (org.eclipse.core.runtime.CoreException e) {
            throw new PersistenceException(e);
        }
    }
}
