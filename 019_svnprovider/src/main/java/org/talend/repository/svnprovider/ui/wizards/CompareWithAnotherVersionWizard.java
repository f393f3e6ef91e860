/*
 * Compares a selected job or joblet item with another version and shows the differences in a
 * ShowChangesDialog. addPages adds one CompareWithAnotherVersionPage, and performFinish reads its
 * selections. For a non-local project it exports the properties file of the chosen SVN entry into
 * the project's temp folder and refreshes the workspace. It then loads that file and compares the
 * loaded item with version 1. For a local project it compares the two version objects chosen on
 * the page directly.
 */
package org.talend.repository.svnprovider.ui.wizards;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.tis.showchanges.model.CompareDiffChangesRoot;
import org.talend.core.tis.showchanges.ui.dialog.ShowChangesDialog;
import org.talend.metadata.managment.ui.wizard.RepositoryWizard;
import org.talend.repository.ProjectManager;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.DirEntry;

public class CompareWithAnotherVersionWizard extends RepositoryWizard {

    private IStructuredSelection selection;

    private CompareWithAnotherVersionPage page;

    /**
     * The same SVNUtil instance is passed to the page and from there to its form.
     */
    private SVNUtil svnUtil;

    public CompareWithAnotherVersionWizard(IWorkbench workbench, boolean creation, IStructuredSelection selection) {
        super(workbench, creation);
        this.selection = selection;
        this.svnUtil = new SVNUtil();

    }

    @Override
    public void addPages() {
        // The first selected element must be a RepositoryNode, because it is cast without a check.
        Object firstElement = selection.getFirstElement();
        RepositoryNode node = (RepositoryNode) firstElement;
        // The title stays empty for any type other than PROCESS or JOBLET, and it serves as both
        // the page name and the page title.
        String title = ""; //$NON-NLS-1$
        if (node.getObjectType() == ERepositoryObjectType.PROCESS) {
            title = "Compare Job"; //$NON-NLS-1$
        } else if (node.getObjectType() == ERepositoryObjectType.JOBLET) {
            title = "Compare Joblet"; //$NON-NLS-1$
        }
        page = new CompareWithAnotherVersionPage(title, title, selection, svnUtil);
        addPage(page);
        super.addPages();
    }

    @Override
    public boolean performFinish() {
        IRepositoryViewObject selectedObj = page.getSelectedObj();
        IRepositoryViewObject version1 = page.getVersion1Value();
        // The project's local flag picks the comparison: a remote project is compared against a
        // file exported from SVN, a local one against two repository objects taken from the page.
        if (!svnUtil.getProject().isLocal()) {
            DirEntry selectedEntry = page.getSelectedEntry();
            DirEntry svnJobEntry = page.getSvnJobEntry();
            // Returning false keeps the wizard open while any needed selection is missing.
            if (selectedObj == null || selectedEntry == null || svnJobEntry == null) {
                return false;
            }
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            Project project = ProjectManager.getInstance().getCurrentProject();
            IProject eclipseProject = workspace.getRoot().getProject(project.getTechnicalLabel());
            String projectPath = eclipseProject.getLocation().toOSString();
            String filePath = svnJobEntry.getPath();
            // Keeps the path up to the last "item" and appends "properties", e.g.
            // "process/a_0.1.item" becomes "process/a_0.1.properties". A path without "item" gives
            // -1 and substring throws.
            filePath = filePath.substring(0, filePath.lastIndexOf("item")); //$NON-NLS-1$
            filePath += "properties"; //$NON-NLS-1$
            String url = svnUtil.initRoot(project);
            // The source URL joins the SVN root, the entry's absolute path and the properties file
            // path. The export target is the temp folder under the project's location on disk.
            String from_url = url + svnJobEntry.getAbsPath() + "/" + filePath; //$NON-NLS-1$
            String to_url = projectPath + File.separator + "temp"; //$NON-NLS-1$ 
            try {
                SvnHandler svnHandler = svnUtil.getSvnHandler();
                // A failed export is only reported. checkSVNDifferent then runs anyway and returns
                // without a dialog if no file is found.
                svnHandler.doExport(from_url, to_url, -1L, true);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
            try {
                // The refresh makes the exported file known to the workspace, so the IFile.exists
                // check in checkSVNDifferent can see it.
                eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
            checkSVNDifferent(filePath, eclipseProject, version1);
            return true;
        } else {
            IRepositoryViewObject svnSelectedObj = page.getSVNSelectedObj();
            IRepositoryViewObject version2 = page.getVersion2Value();
            if (selectedObj == null || version1 == null || svnSelectedObj == null || version2 == null) {
                return false;
            }
            // Only the two version objects are compared here; selectedObj and svnSelectedObj serve
            // just as non-null checks above.
            checkLocalDifferent(version1, version2);
            return true;
        }
    }

    @Override
    public boolean canFinish() {
        // Finish is enabled exactly when the page is complete, that is, when the form's last check
        // reported no error.
        return page.isPageComplete();
    }

    /**
     * The change tree is built with version2 first and the other object second. The dialog's
     * return code is not used.
     */
    private void checkLocalDifferent(IRepositoryViewObject svnSelectedObj, IRepositoryViewObject version2) {
        CompareDiffChangesRoot root = new CompareDiffChangesRoot(version2, svnSelectedObj);
        root.generateChangeChildren();
        ShowChangesDialog dialog = new ShowChangesDialog(getShell(), root, true);
        dialog.create();
        dialog.open();

    }

    private void checkSVNDifferent(String filePath, IProject eclipseProject, IRepositoryViewObject version1) {
        // The path is relative to the project, matching the temp folder that performFinish
        // exported into.
        IFile file = eclipseProject.getFile(new Path("temp/" + filePath)); //$NON-NLS-1$
        if (!file.exists()) {
            return;
        }
        XmiResourceManager resourceManager = LocalRepositoryFactory.getInstance().xmiResourceManager;
        // A file the resource manager does not treat as a property file is left in place, and no
        // dialog opens.
        if (resourceManager.isPropertyFile(file)) {
            Property property = resourceManager.loadProperty(file);
            if (property == null) {
                return;
            }
            CompareDiffChangesRoot root = new CompareDiffChangesRoot(version1, property.getItem());
            root.generateChangeChildren();
            ShowChangesDialog dialog = new ShowChangesDialog(getShell(), root, true);
            dialog.create();
            int open = dialog.open();
            // The temporary export is removed when the dialog returns OK. Delete failures are only
            // reported.
            if (open == Window.OK) {
                try {
                    file.delete(true, new NullProgressMonitor());
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
            // A true result from close also triggers a delete, so the file is removed after other
            // return codes as well.
            if (dialog.close()) {
                try {
                    file.delete(true, new NullProgressMonitor());
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }

        }
    }
}
