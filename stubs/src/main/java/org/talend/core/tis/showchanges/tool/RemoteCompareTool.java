// Stand-in for the host's compare tool of a project stored on a remote (git or svn): compares an item with the
// files of another version of it, copied into the temp folder of the project. The storages declare their tool on
// org.talend.core.tis.showchanges.compareTool (element "tool", attribute "class"); getCompareTool answers the one of a
// project.
package org.talend.core.tis.showchanges.tool;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.runtime.repository.IRepositorySelectionDialog;
import org.talend.repository.ProjectManager;

public abstract class RemoteCompareTool extends AbstractCompareTool {

    public static final String COMPARE_TOOL_POINT = "org.talend.core.tis.showchanges.compareTool"; //$NON-NLS-1$

    /** The compare tool declared for the storage of the project, or null. */
    public static RemoteCompareTool getCompareTool(Project project) {
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(COMPARE_TOOL_POINT)) {
            try {
                RemoteCompareTool tool = (RemoteCompareTool) element.createExecutableExtension("class"); //$NON-NLS-1$
                tool.setProject(project);
                if (tool.isRemoteProject()) {
                    return tool;
                }
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
        }
        return null;
    }

    /** The node of the item compared (its type gives the folder of the other version), or null. */
    protected org.talend.repository.model.RepositoryNode processNode;

    public void setProcessNode(org.talend.repository.model.RepositoryNode processNode) {
        this.processNode = processNode;
    }

    public abstract String getCurrentBranch();

    public abstract String[] getAllBranches();

    public abstract IRepositorySelectionDialog getSelectionJobDialog(Shell parent, ERepositoryObjectType repositoryType);

    /** Compares the item with the version of that name and number of the branch read. */
    public abstract void checkDifferent(IRepositoryViewObject version1, String name, String version);

    /** Whether a project of that url is stored in the tool's storage. */
    protected abstract boolean isRemoteStorage(String url);

    public boolean isRemoteProject() {
        Project project = getProject();
        return project != null && project.getEmfProject().getUrl() != null && isRemoteStorage(project.getEmfProject().getUrl());
    }

    /** Whether the project is opened on a tag (read-only). */
    public boolean isTagProject() {
        String branch = ProjectManager.getInstance().getMainProjectBranch(getProject());
        return branch != null && branch.startsWith("tags/"); //$NON-NLS-1$
    }

    /** The temp folder of the project, made when missing. */
    protected IFolder getTempFolder() throws CoreException {
        IProject project;
        try {
            project = ResourceUtils.getProject(getProject());
        } catch (PersistenceException e) {
            throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
                    "org.talend.core.tis.showchanges", e.getMessage(), e)); //$NON-NLS-1$
        }
        IFolder folder = project.getFolder("temp"); //$NON-NLS-1$
        if (!folder.exists()) {
            folder.create(true, true, new NullProgressMonitor());
        }
        return folder;
    }

    protected void refreshLocal(IFolder folder) throws CoreException {
        folder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
    }

    /** Writes the stream (closed after) into the temp folder under that name. */
    protected void copyFileToTemp(String fileName, InputStream in) throws PersistenceException, CoreException, IOException {
        try (InputStream stream = in) {
            java.nio.file.Files.copy(stream, getTempFolder().getLocation().append(fileName).toFile().toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Compares the item of version1 with the item stored in the files given (the .item and .properties copied into
     * the temp folder); the differences are kept in diffRoot.
     */
    protected void checkDifferent(IRepositoryViewObject version1, IFile itemFile, IFile propertyFile, boolean reverse) {
        ResourceSet resourceSet = XmiResourceManager.newResourceSet();
        try {
            Resource resource = resourceSet.getResource(URI.createFileURI(propertyFile.getLocation().toOSString()), true);
            EcoreUtil.resolveAll(resourceSet);
            Item other = null;
            for (EObject content : resource.getContents()) {
                if (content instanceof Property) {
                    other = ((Property) content).getItem();
                }
            }
            Item item = version1.getProperty().getItem();
            if (reverse) {
                compareItems(other, item);
            } else {
                compareItems(item, other);
            }
        } catch (RuntimeException e) {
            ExceptionHandler.process(e);
        }
    }
}
