/*
 * Menu action and workbench-window delegate that opens a dialog for creating a branch folder. The
 * dialog is fed the current project, the SVN handler and the repository's directory entries. On
 * the window-delegate path, run calls doRun directly. On the contextual path, init disables the
 * action on every branch, and isVisible mirrors the enabled state, so the action is hidden there
 * as well.
 */
package org.talend.repository.svnprovider.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.ui.dialog.SVNBranchDialog;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.talend.repository.ui.actions.AContextualAction;
import org.tigris.subversion.javahl.DirEntry;

public class CreateBranchForRootAction extends AContextualAction implements IWorkbenchWindowActionDelegate {

    private SvnHandler svnHandler;

    private Project project;

    private List<DirEntry> dirEntryList;

    public CreateBranchForRootAction() {
        // Text, tooltip and icon are fixed at construction, because init never sets them.
        setText("Create branch Folder"); //$NON-NLS-1$
        setToolTipText("Create branch Folder"); //$NON-NLS-1$
        setImageDescriptor(ImageProvider.getImageDesc(EImage.BRANCH_FOLDER_ICON));
    }

    @Override
    protected void doRun() {
        SVNUtil svnUtil = new SVNUtil();
        project = svnUtil.getProject();
        try {
            this.svnHandler = svnUtil.getSvnHandler();
            dirEntryList = svnUtil.getDirEntryList();

            Shell activeShell = Display.getCurrent().getActiveShell();

            SVNBranchDialog dialog = new SVNBranchDialog(activeShell, dirEntryList, project, svnHandler);
            dialog.open();
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * The delegate's lifecycle and selection callbacks need no work, because doRun reads
     * everything it needs from a fresh SVNUtil.
     */
    @Override
    public void dispose() {
    }

    @Override
    public void init(IWorkbenchWindow window) {
    }

    @Override
    public void run(IAction action) {
        doRun();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        if (selection.getFirstElement() instanceof RepositoryNode) {
            if ((((RepositoryNode) selection.getFirstElement()).getContentType() == ERepositoryObjectType.SVN_ROOT)) {
                setEnabled(false);
            } else {
                setEnabled(false);
            }
        } else {
            setEnabled(false);
        }
    }

    /**
     * Visibility follows enablement, so the action appears only while it is enabled.
     */
    @Override
    public boolean isVisible() {
        return this.isEnabled();
    }

}
