/*
 * Checks that actions registered at the repository action extension point turn on or off according
 * to the git handler's mode and the kind of node selected. Each test logs on, creates a job,
 * cleans up the project tree and looks up the job's node by its property id. It then switches the
 * handler's mode and builds a fresh action from its registry entry for every check, giving it a
 * one-node selection before reading isEnabled. The handler's earlier mode is put back in a finally
 * block, and settle runs after every test.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.RepositoryNodeUtilities;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.ui.actions.AContextualAction;

import host.Registry;

/**
 * The actions of the Git group of the node menu, made from the part's plugin.xml as the host makes them and asked
 * whether they apply to a node, as the host asks before showing the menu.
 */
public class GitActionsTest {

    /**
     * Extension point whose configuration elements element searches by their "id" attribute.
     */
    private static final String POINT = "org.talend.core.repository.repository_action"; //$NON-NLS-1$

    @AfterEach
    void settle() throws Exception {
        // Runs after every test, whether it passed or failed.
        GitUiHost.settle();
    }

    @Test
    void copyToBranchAppliesToAJobInTheNormalModeOnly() throws Exception {
        GitUiHost.logon();
        ProcessItem job = GitUiHost.createJob("copy_me"); //$NON-NLS-1$
        // The job is created first, the tree is cleaned up next, and only then is the node looked
        // up by the job's property id.
        ProjectRepositoryNode.getInstance().cleanup();
        RepositoryNode node = RepositoryNodeUtilities.getRepositoryNode(job.getProperty().getId());
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        // Kept so the finally block can restore whatever mode the handler had, even when an
        // assertion fails midway.
        int mode = handler.getMode();
        try {
            handler.setMode(RemoteHandler.NORMAL_MODE);
            // A new action is built for each assertion, so its enablement reflects the mode set
            // just before init.
            assertTrue(init("org.talend.repository.gitprovider.actions.CopyToAnotherBranchAction", node).isEnabled()); //$NON-NLS-1$
            // a folder is no item to copy
            assertFalse(init("org.talend.repository.gitprovider.actions.CopyToAnotherBranchAction", //$NON-NLS-1$
                    ProjectRepositoryNode.getInstance().getRootRepositoryNode(ERepositoryObjectType.PROCESS)).isEnabled());
            // The same job node, now in local mode: copying to another branch must turn off.
            handler.setMode(RemoteHandler.LOCAL_MODE);
            assertFalse(init("org.talend.repository.gitprovider.actions.CopyToAnotherBranchAction", node).isEnabled()); //$NON-NLS-1$
        } finally {
            // Restores the saved mode; without this, later tests would start in local mode.
            handler.setMode(mode);
        }
    }

    @Test
    void copyFromBranchAndCommitApplyByModeAndNode() throws Exception {
        GitUiHost.logon();
        ProcessItem job = GitUiHost.createJob("commit_me"); //$NON-NLS-1$
        ProjectRepositoryNode.getInstance().cleanup();
        RepositoryNode node = RepositoryNodeUtilities.getRepositoryNode(job.getProperty().getId());
        RepositoryNode folder = ProjectRepositoryNode.getInstance().getRootRepositoryNode(ERepositoryObjectType.PROCESS);
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        int mode = handler.getMode();
        try {
            handler.setMode(RemoteHandler.NORMAL_MODE);
            // Unlike the copy to a branch, the copy from a branch applies to the Process root
            // folder in the normal mode.
            assertTrue(init("org.talend.repository.gitprovider.actions.CopyFromAnotherBranchAction", folder).isEnabled()); //$NON-NLS-1$
            // commits go through the staging view only outside the normal mode
            assertFalse(init("org.talend.repository.gitprovider.ui.action.ShowStagingViewAction", node).isEnabled()); //$NON-NLS-1$
            handler.setMode(RemoteHandler.LOCAL_MODE);
            assertTrue(init("org.talend.repository.gitprovider.ui.action.ShowStagingViewAction", node).isEnabled()); //$NON-NLS-1$
            // Read-only mode turns the copy from a branch off for that same folder.
            handler.setMode(RemoteHandler.READONLY_MODE);
            assertFalse(init("org.talend.repository.gitprovider.actions.CopyFromAnotherBranchAction", folder).isEnabled()); //$NON-NLS-1$
        } finally {
            handler.setMode(mode);
        }
    }

    private static AContextualAction init(String id, RepositoryNode node) throws Exception {
        // Creates the class named by the element's "class" attribute, as the platform does for a
        // plugin.xml entry; the cast throws ClassCastException if that class is not an
        // AContextualAction.
        AContextualAction action = (AContextualAction) element(id).createExecutableExtension("class"); //$NON-NLS-1$
        // The first argument is null; the selection holds just the given node, and the caller
        // reads isEnabled afterwards.
        action.init(null, new StructuredSelection(node));
        return action;
    }

    private static IConfigurationElement element(String id) {
        // Scans every element of the point; the first whose id matches wins.
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(POINT)) {
            if (id.equals(e.getAttribute("id"))) { //$NON-NLS-1$
                return e;
            }
        }
        // An unknown id fails the test with a message naming the id, instead of returning null and
        // failing later with a NullPointerException.
        throw new AssertionError(id + " is not registered"); //$NON-NLS-1$
    }
}
