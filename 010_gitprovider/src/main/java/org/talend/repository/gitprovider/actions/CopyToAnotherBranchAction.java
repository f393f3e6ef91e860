/*
 * Context-menu action that copies a selected job or joblet to another Git branch. init receives
 * the tree selection, stores it, sets the label and icon and records the static folderSort. It
 * enables the action only for a single undeleted process-like item in the current main project of
 * a Git project, and only for a user who is not read-only. doRun then loads the branch list
 * through a GitHandler for the current project and passes it, with the stored selection, to a
 * GITMultiSwitchDialog.
 */
package org.talend.repository.gitprovider.actions;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.ui.dialog.GITMultiSwitchDialog;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

public class CopyToAnotherBranchAction extends AContextualAction {

    private static String SHOW_LABEL = Messages.getString("CopyToAnotherBranchAction.copyToBranch"); //$NON-NLS-1$        

    private GitHandler gitHandler;

    private Project project;

    /**
     * Branch list returned by the handler; it is fetched again on each run, not cached between
     * runs.
     */
    private List<Object> dirEntryMap;

    private RepositoryNode selectedNode;

    /**
     * Static, so every instance shares it; init sets it only for PROCESS and JOBLET nodes, and for
     * other types it keeps the value from an earlier call, or null if none was made.
     */
    public static String folderSort;

    /**
     * Kept from init so that doRun can hand the same selection to the dialog.
     */
    private IStructuredSelection selection;

    protected void doRun() {
        GITUtil gitUtil = new GITUtil();
        project = gitUtil.getProject();
        gitHandler = GitHandlerFactory.getHandler(project);
        try {
            dirEntryMap = gitHandler.getBranchsfromRepository(project);
            // Drops the entry at index 2 before the list reaches the dialog. If the fetch or the
            // removal throws, the exception is printed and the dialog is not opened.
            dirEntryMap.remove(2);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Display.getCurrent() returns null off the UI thread, so this step must run on the UI
        // thread.
        Shell activeShell = Display.getCurrent().getActiveShell();
        GITMultiSwitchDialog dialog = new GITMultiSwitchDialog(activeShell, getViewPart(), dirEntryMap,
                project, gitHandler, false, true, selection);
        dialog.open();
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        setText(SHOW_LABEL);
        this.selection = selection;

        // The label is set before any early return, so a disabled entry still shows its text.
        if (!(selection.getFirstElement() instanceof RepositoryNode)) {
            setEnabled(false);
            return;
        }

        GITUtil gitUtil = new GITUtil();
        if (!gitUtil.isGITProject()) {
            setEnabled(false);
            return;
        }

        RepositoryNode node = (RepositoryNode) selection.getFirstElement();
        selectedNode = node;
        setImageDescriptor(ImageProvider.getImageDesc(ECoreImage.COPY_ICON));
     
        // Example: a two-item selection gives false here, and because every later check runs only
        // while canWork is true, the action stays disabled.
        boolean canWork = !selection.isEmpty() && selection.size() == 1;
        final IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        if (factory.isUserReadOnlyOnCurrentProject()) {
            canWork = false;
        }
        // This runs before the enablement checks, so folderSort changes even when the action ends
        // up disabled.
        if (node.getObjectType() == ERepositoryObjectType.PROCESS) {
            folderSort = "process";
        } else if (node.getObjectType() == ERepositoryObjectType.JOBLET) {
            folderSort = "joblets";
        }
        if (canWork) {
            switch (node.getType()) {
            case REPOSITORY_ELEMENT:
                // Only item nodes of these four object types pass; folders and every other node
                // type fall into default and disable the action.
                if (node.getObjectType() != ERepositoryObjectType.PROCESS
                        && node.getObjectType() != ERepositoryObjectType.JOBLET && node.getObjectType() != ERepositoryObjectType.PROCESS_MR&&node.getObjectType() != ERepositoryObjectType.PROCESS_STORM) {
                    canWork = false;
                }
                break;
            
            default:
                canWork = false;
            }
            if (canWork) {
                canWork = ProjectManager.getInstance().isInCurrentMainProject(node);
            }
            if (canWork) {
                // A node without an object skips the status check and keeps whatever the earlier
                // checks decided.
                if (node.getObject() != null
                        && ProxyRepositoryFactory.getInstance().getStatus(node.getObject()) == ERepositoryStatus.DELETED) {
                    canWork = false;
                }
            }
        }
        setEnabled(canWork);

    }


}
