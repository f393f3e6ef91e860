/*
 * Branch-management action that is reachable from the workbench toolbar or menu, as an
 * IWorkbenchWindowActionDelegate and through Action.run, and that the repository tree sees only as
 * a disabled, hidden entry. Every entry point ends in doRun. doRun stops when the repository
 * context is offline or when any editor other than a lone start browser is open, and otherwise
 * opens GITSwitchDialog for the current project. After the dialog closes, doRun tells the user
 * when the resulting branch is a tag and hides the compare-results view, whatever the dialog
 * returned.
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
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.dialog.GITSwitchDialog;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.ui.actions.AContextualAction;

public class GitSwitchBranchAction extends AContextualAction implements IWorkbenchWindowActionDelegate {

    /**
     * Installed through setId in the constructor, so menus and toolbars can refer to this action
     * by id.
     */
    public static final String ACTION_ID = "talend.switch.git.branch.action";

    /**
     * Editor id that doRun ignores: if it is the only open editor, the branch switch may go ahead.
     */
    public static final String START_BROWSER_ID = "org.talend.rcp.intro.starting.StartingBrowser";

    private GitHandler gitHandler;

    private Project project;

    public GitSwitchBranchAction() {
        super();
        this.setText(Messages.getString("SwitchBranchAction.btn.branchmanagement")); //$NON-NLS-1$
        this.setToolTipText(Messages.getString("SwitchBranchAction.btn.branchmanagement")); //$NON-NLS-1$
        this.setImageDescriptor(ImageProvider.getImageDesc(EImage.BRANCHES_ICON));
        this.setId(ACTION_ID);
    }

    /**
     * Steps run in a fixed order (offline check, open-editor check, dialog, tag notice, hiding the
     * compare view), and each early return skips everything after it.
     */
    protected void doRun() {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // The offline check comes first, so no project lookup or dialog happens while offline.
        if (factory.getRepositoryContext().isOffline()) {
            MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_WORKING | SWT.OK);
            box.setText(Messages.getString("SwitchBranchAction.warning")); //$NON-NLS-1$
            box.setMessage(Messages.getString("SwitchBranchAction.offlinewarning")); //$NON-NLS-1$
            box.open();
            return;
        }

        GITUtil gitUtil = new GITUtil();
        // The project goes into a field, while the handler stays a local variable; both are passed
        // to the dialog.
        this.project = gitUtil.getProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);

        IWorkbenchWindow workBench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workBench != null) {
            IWorkbenchPage page = workBench.getActivePage();
            IEditorReference[] editors = page.getEditorReferences();
            boolean isStartBrowser = false;
            // With no editors the switch goes ahead, and with one editor whose id is
            // START_BROWSER_ID it also goes ahead. One other editor, or two editors even if one is
            // the start browser, shows the warning and returns.
            if (editors.length > 0) {
                if (editors.length == 1 && START_BROWSER_ID.equals(editors[0].getId())) {
                    isStartBrowser = true;
                }
                if (!isStartBrowser) {
                    MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_WORKING | SWT.OK);
                    box.setText("Warning");
                    box.setMessage("All editors must be closed!");
                    box.open();
                    return;
                }
            }
        }

        Shell activeShell = Display.getCurrent().getActiveShell();
        GITSwitchDialog dialog = new GITSwitchDialog(activeShell, getViewPart(), this.project, gitHandler, true, false);

        // Only an OK result triggers the tag check. The branch is read back from ProjectManager
        // after the dialog, so it reflects the switch that was made, and a name starting with
        // "tags/" means a tag was checked out and the project is read-only.
        if (dialog.open() == Dialog.OK) {
            String branchSelection = ProjectManager.getInstance().getMainProjectBranch(
                    ProjectManager.getInstance().getCurrentProject());
            if (branchSelection.startsWith("tags/")) {
                MessageDialog.openInformation(DisplayUtils.getDefaultShell(false), "Information", //$NON-NLS-1$
                        "the current login project is readonly"); //$NON-NLS-1$
            }

        }
        // Runs after both OK and cancel; the compare-results view is hidden only if it is open on
        // the active page.
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        if (workbenchWindow != null) {
            IWorkbenchPage page = workbenchWindow.getActivePage();
            IViewPart viewPart = page.findView("org.talend.core.tis.showchanges.ui.view.CompareResultView");
            if (viewPart != null) {
                page.hideView(viewPart);
            }
        }
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }

    /**
     * Entry point used when the action runs as a workbench window delegate; it does the same work
     * as the toolbar path.
     */
    public void run(IAction action) {
        doRun();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    /** the action relies on the menu action list to be invoked */
    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        // Always disabled in the repository tree, and because isVisible returns isEnabled, the
        // action also stays hidden in that context menu.
        this.setEnabled(false);
    }

    @Override
    public boolean isVisible() {
        return isEnabled();
    }

    /**
     * called directly when clicked on toolbar.
     * 
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        doRun();
    }
}
