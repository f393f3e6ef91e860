/*
 * Menu and toolbar action that lets the user switch the current project to another SVN branch.
 * doRun stops when the repository context is offline, or when any editor other than a lone start
 * browser is open. Otherwise it loads the branch directory entries, the project and the current
 * branch through a fresh SVNUtil, removes the entry for the current branch, and passes the rest to
 * an SVNSwitchDialog. The action is enabled, and so visible, only for an SVN root node that is not
 * under referenced projects, and both run entry points call doRun.
 */
package org.talend.repository.svnprovider.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.i18n.Messages;
import org.talend.repository.svnprovider.ui.dialog.SVNSwitchDialog;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.talend.repository.ui.actions.AContextualAction;
import org.tigris.subversion.javahl.DirEntry;

public class SwitchBranchAction extends AContextualAction implements IWorkbenchWindowActionDelegate {

    public static final String ACTION_ID = "talend.switch.branch.action"; //$NON-NLS-1$

    public static final String START_BROWSER_ID = "org.talend.rcp.intro.starting.StartingBrowser";

    /**
     * Handler, project and entry list are filled again from a new SVNUtil on each doRun, so they
     * always reflect the latest run.
     */
    private SvnHandler svnHandler;

    private Project project;

    private List<DirEntry> dirEntryList;

    public SwitchBranchAction() {
        setText(Messages.getString("SwitchBranchAction.btn.branchmanagement")); //$NON-NLS-1$
        setToolTipText(Messages.getString("SwitchBranchAction.btn.branchmanagement")); //$NON-NLS-1$
        setImageDescriptor(ImageProvider.getImageDesc(EImage.BRANCHES_ICON));
        setId(ACTION_ID);
    }

    protected void doRun() {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // Switching needs the remote repository, so an offline session stops here after a warning.
        if (factory.getRepositoryContext().isOffline()) {
            MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(), 48);
            box.setText(Messages.getString("SwitchBranchAction.warning")); //$NON-NLS-1$
            box.setMessage(Messages.getString("SwitchBranchAction.offlinewarning")); //$NON-NLS-1$
            box.open();
            return;
        }
        SVNUtil svnUtil = new SVNUtil();
        dirEntryList = svnUtil.getDirEntryList();
        project = svnUtil.getProject();

        IWorkbenchWindow workBench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workBench != null) {
            IWorkbenchPage page = workBench.getActivePage();
            IEditorReference[] editors = page.getEditorReferences();
            boolean isStartBrowser = false;
            // A single open editor is allowed only when it is the start browser; any other editor,
            // or more than one editor, stops the switch with a warning.
            if (editors.length > 0) {
                if (editors.length == 1 && START_BROWSER_ID.equals(editors[0].getId())) {
                    isStartBrowser = true;
                }
                // check editor number
                if (!isStartBrowser) {
                    MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(), 48);
                    box.setText("Warning");
                    box.setMessage("All editors must be closed!");
                    box.open();
                    return;
                }
            }
        }
        // generate new dirEntry for dialog
        List<DirEntry> dirList = new ArrayList<DirEntry>();

        String currentBranch = svnUtil.getCurrentBranch();
        // The current branch is removed by comparing each entry's absolute path plus '/' plus its
        // relative path with '/' + technical label + current branch. For example, label DEMO and
        // current branch '/branches/b1' give '/DEMO/branches/b1', which matches an entry with
        // absolute path '/DEMO/branches' and path 'b1', so that entry is dropped. The comparison
        // is exact string equality, so a path that differs only in slashes stays in the list.
        String pathOfProjectWithBranch = new StringBuilder().append("/").append(project.getTechnicalLabel())
                .append(currentBranch).toString();
        for (DirEntry entry : dirEntryList) {
            String pathOnSvn = new StringBuilder().append(entry.getAbsPath()).append("/").append(entry.getPath()).toString();
            if (!pathOnSvn.equals(pathOfProjectWithBranch)) {
                dirList.add(entry);
            }

        }
        Shell activeShell = Display.getCurrent().getActiveShell();
        try {
            svnHandler = svnUtil.getSvnHandler();
            SVNSwitchDialog dialog = new SVNSwitchDialog(activeShell, getViewPart(), dirList, project, svnHandler, true, false);
            // After a confirmed switch, the branch now recorded for the main project is checked; a
            // name starting with 'tags' triggers an information box saying the logged-in project
            // is read-only.
            if (dialog.open() == Window.OK) {
                String branchSelection = ProjectManager.getInstance().getMainProjectBranch(
                        (ProjectManager.getInstance().getCurrentProject()));
                if (branchSelection.startsWith("tags")) {
                    MessageDialog.openInformation(DisplayUtils.getDefaultShell(false), "Information",
                            "the current login project is readonly");
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {

    }

    /**
     * Workbench window delegate entry point; like run(), it ignores its argument and calls doRun.
     */
    public void run(IAction action) {
        doRun();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        // The action starts disabled and is enabled only when the first selected element is an SVN
        // root node whose parent exists and is not the referenced-projects node. An empty
        // selection gives a null first element, which fails the instanceof test and leaves the
        // action disabled.
        setEnabled(false);
        if (selection.getFirstElement() instanceof RepositoryNode) {

            RepositoryNode selectedNode = (RepositoryNode) selection.getFirstElement();
            if (selectedNode.getContentType() == ERepositoryObjectType.SVN_ROOT && selectedNode.getParent() != null
                    && selectedNode.getParent().getContentType() != ERepositoryObjectType.REFERENCED_PROJECTS) {
                setEnabled(true);
            }

        }

    }

    @Override
    public boolean isVisible() {
        return isEnabled();
    }

    public void run() {
        doRun();
    }

}
