/*
 * Single-page wizard that lets the user initialize SVN branching, create a branch, or switch to a
 * branch for the current project. The constructor fetches the global SVN handler first, because
 * initFolderList lists the repository through it. initFolderList then collects the trunk, branches
 * and tags entries that the page and the branch and switch dialogs use. If any editor is open, the
 * listing is skipped and Finish stays disabled. performFinish opens the dialog that matches the
 * selected radio button.
 */
package org.talend.repository.svnprovider.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.svnprovider.SvnEclipseHandlerFactory;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.ui.dialog.SVNBranchDialog;
import org.talend.repository.svnprovider.ui.dialog.SVNSwitchDialog;
import org.talend.repository.ui.views.IRepositoryView;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;

@Deprecated
public class SVNwizard extends Wizard {

    private List<DirEntry> dirEntryList;

    private Project project;

    private SVNBranchPage svnPage;

    private SvnHandler svnHandler;

    /**
     * Holds the last segment of the project URL when that URL contains trunk, tags or branches,
     * and is shown as the page message.
     */
    private String currentBranch = null;

    /**
     * Set to false when editors are open. It disables Finish and turns the page message into an
     * error.
     */
    private boolean canContinue = true;

    private IRepositoryView view;

    public SVNwizard(IRepositoryView view) {
        this.project = ProjectManager.getInstance().getCurrentProject();
        this.view = view;
        // The handler must be set before initFolderList runs, because that method calls
        // svnHandler.list.
        initSVNHandler();
        initFolderList(project);
        view.getRoot();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() {
        svnPage = new SVNBranchPage("SVN Repository", dirEntryList, project);
        svnPage.setTitle("SVN Repository");
        if (!this.canContinue) {
            svnPage.setErrorMessage("All editors must be closed");
        } else if (this.currentBranch != null) {
            svnPage.setMessage("Current branch is " + this.currentBranch);
        }
        addPage(svnPage);
    }

    @Override
    public boolean performFinish() {
        // Initialize just closes the wizard by returning true. With no option selected, false is
        // returned and the wizard stays open.
        if (svnPage.getInitializeValue()) {
            return true;
        } else if (svnPage.getCreateBranchVlaue()) {
            SVNBranchDialog dialog = new SVNBranchDialog(getShell(), dirEntryList, project, svnHandler);
            dialog.open();
            return true;
        } else if (svnPage.getSwitchBranchVlaue()) {
            SVNSwitchDialog dialog = new SVNSwitchDialog(getShell(), this.view, dirEntryList, project, svnHandler, true, false);
            dialog.open();
            return true;
        }
        return false;
    }

    private void initFolderList(Project project) {
        IWorkbenchWindow workBench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workBench != null) {
            IWorkbenchPage page = workBench.getActivePage();
            IEditorReference editors[] = page.getEditorReferences();
            // With editors open, dirEntryList stays null, and the page treats that like an empty
            // list.
            if (editors.length > 0) {
                this.canContinue = false;
                return;
            }
        }
        dirEntryList = new ArrayList<DirEntry>();
        String urlPath = "";
        try {
            ProjectUrl projectUrl = ProjectUrlHelper.fromUrl(project.getEmfProject().getUrl());
            urlPath = projectUrl.getLocation();
            // Example: the location "svn/proj/branches/b1" gives currentBranch "b1" and urlPath
            // "svn/proj/". That is the part before the first trunk, branches or tags segment, so
            // the listing below covers the project root.
            if (urlPath.contains("/trunk") || urlPath.contains("/tags") || urlPath.contains("/branches")) {
                String[] urlEles = urlPath.split("/");
                currentBranch = urlEles[urlEles.length - 1];
                String tempUrl = "";
                for (String urlEle : urlEles) {
                    if (urlEle.equals("trunk") || urlEle.equals("branches") || urlEle.equals("tags")) {
                        urlPath = tempUrl;
                        break;
                    }
                    tempUrl += urlEle + "/";
                }
            }
            // Only entries whose path contains trunk, branches or tags are kept. The match is by
            // substring, so a name such as "mytags" also passes.
            for (DirEntry dirEntry : svnHandler.list(urlPath)) {
                if (dirEntry.getPath().contains("trunk") || dirEntry.getPath().contains("branches")
                        || dirEntry.getPath().contains("tags")) {
                    dirEntryList.add(dirEntry);
                }
            }
        } catch (ClientException e) {
            ExceptionHandler.process(e);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
    }

    private void initSVNHandler() {
        svnHandler = SvnEclipseHandlerFactory.getGlobalHandler().getSvnHandler();
    }

    @Override
    public boolean canFinish() {
        return this.canContinue;
    }
}
