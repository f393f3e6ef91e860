/*
 * Workbench and context-menu action that opens the Git branch management dialog, enabled only on
 * the repository root node of a project that is not listed under referenced projects. A run stops
 * in offline mode, and also when any editor other than a single start browser is open. Otherwise
 * it opens a GITSwitchDialog for the current project, and after OK it tells the user when the main
 * project branch is a tag. Once past those checks it hides the compare result view if that view is
 * open.
 */
package org.talend.repository.gitprovider.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.ui.dialog.GITSwitchDialog;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

public class GitSwitchBranchAction extends AContextualAction implements IWorkbenchWindowActionDelegate {

    /**
     * Identifier set on the action in the constructor.
     */
    public static final String ACTION_ID = "talend.switch.git.branch.action"; //$NON-NLS-1$

    /**
     * Editor ID of the start page; when it is the only open editor, switching is still allowed.
     */
    public static final String START_BROWSER_ID = "org.talend.rcp.intro.starting.StartingBrowser"; //$NON-NLS-1$

    private GitHandler gitHandler;

    private Project project;

    /**
     * Label, tooltip, icon and ID are set once here, so they hold for both the menu path and the
     * workbench delegate path.
     */
    public GitSwitchBranchAction() {
        super();
        setText(Messages.getString("SwitchBranchAction.btn.branchmanagement")); //$NON-NLS-1$
        setToolTipText(Messages.getString("SwitchBranchAction.btn.branchmanagement")); //$NON-NLS-1$
        setImageDescriptor(ImageProvider.getImageDesc(EImage.BRANCHES_ICON));
        setId(ACTION_ID);
    }

    protected void doRun() {
        /* can't run action in offline mode. */
        final ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // The offline check comes first, so nothing else, not even the project lookup, runs in
        // offline mode.
        if (factory.getRepositoryContext().isOffline()) {
            MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_WORKING | SWT.OK);
            box.setText(Messages.getString("SwitchBranchAction.warning")); //$NON-NLS-1$
            box.setMessage(Messages.getString("SwitchBranchAction.offlinewarning")); //$NON-NLS-1$
            box.open();

            return;
        }

        GITUtil gitUtil = new GITUtil();
        project = gitUtil.getProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);

        /* to run this action, the all editors must be closed. */
        IWorkbenchWindow workBench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active window the editor check is skipped and the dialog still opens.
        if (null != workBench) {
            final IWorkbenchPage page = workBench.getActivePage();
            IEditorReference[] editors = page.getEditorReferences();
            boolean isStartBrowser = false;
            // Example: one open editor with START_BROWSER_ID passes; one other editor, or two
            // editors even if one is the start page, shows the warning and stops the run.
            if (editors.length > 0) {
                if (editors.length == 1) {
                    if (START_BROWSER_ID.equals(editors[0].getId())) {
                        isStartBrowser = true;
                    }
                }
                if (!isStartBrowser) {
                    MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_WORKING | SWT.OK);
                    box.setText("Warning"); //$NON-NLS-1$
                    box.setMessage("All editors must be closed!"); //$NON-NLS-1$
                    box.open();
                    return;
                }
            }
        }

        /* open dialog */

        Shell activeShell = Display.getCurrent().getActiveShell();
        GITSwitchDialog dialog = new GITSwitchDialog(activeShell, getViewPart(), project, gitHandler, true, false);
        // Only an OK result checks the branch; hiding the compare view below runs whatever the
        // dialog returned.
        if (dialog.open() == Dialog.OK) {

            // Read after the dialog closes, from the current project held by ProjectManager.
            String branchSelection = ProjectManager.getInstance().getMainProjectBranch(
                    ProjectManager.getInstance().getCurrentProject());
            // A name with the tags/ prefix is treated as a tag, and the user is told the project
            // is read-only; any other name shows nothing.
            if (branchSelection.startsWith("tags/")) {
                MessageDialog.openInformation(activeShell, "Information", "the current login project is readonly");
            }
        }

        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        if (workbenchWindow != null) {
            IWorkbenchPage page = workbenchWindow.getActivePage();
            // The view is looked up by its ID and hidden only if it is currently open on the
            // active page.
            IViewPart viewPart = page.findView("org.talend.core.tis.showchanges.ui.view.CompareResultView");
            if (viewPart != null) {
                page.hideView(viewPart);
            }
        }
    }

    @Override
    public void dispose() {
        // do nothing

    }

    @Override
    public void init(IWorkbenchWindow window) {
        // do nothing
    }

    /**
     * Delegate entry point; the action argument is ignored and the same doRun runs as for the
     * menu.
     */
    @Override
    public void run(IAction action) {
        doRun();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // do nothing
    }

    /**
     * Starts disabled and enables only when the first node has SVN_ROOT content and a parent whose
     * content is not REFERENCED_PROJECTS, so roots of referenced projects are left out. Unlike the
     * copy action, the selection is not stored.
     */
    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        setEnabled(false);
        if (selection.getFirstElement() instanceof RepositoryNode) {
            RepositoryNode selectedNode = (RepositoryNode) selection.getFirstElement();
            if (selectedNode.getContentType() == ERepositoryObjectType.SVN_ROOT && selectedNode.getParent() != null) {
                if (selectedNode.getParent().getContentType() != ERepositoryObjectType.REFERENCED_PROJECTS) {
                    setEnabled(true);
                }
            }
        }
    }

    /**
     * Visibility follows enablement, so the entry is hidden wherever init disabled it.
     */
    @Override
    public boolean isVisible() {
        return isEnabled();
    }

    /**
     * Same path as run(IAction), so both entry points share the offline and editor checks.
     */
    @Override
    public void run() {
        doRun();
    }

}
