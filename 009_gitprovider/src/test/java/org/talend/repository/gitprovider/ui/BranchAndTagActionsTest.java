/*
 * Drives the branch menu's Delete Branch and Add Tag actions against a logged-on Demo project,
 * answering their dialogs through GitUiServices as a user would. Each test opens an open, focused
 * shell with active() before running an action. After each test the shell is disposed, and
 * GitUiHost.settle commits and pushes what was left behind, so the next logon starts clean.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.gitprovider.ui.action.AddTagAction;
import org.talend.repository.gitprovider.ui.action.DeleteBranchAction;

/**
 * The branch menu's Delete and Add Tag, confirmed and filled in as a user does.
 */
public class BranchAndTagActionsTest {

    /**
     * The shell opened by active(); it stays null in a test that never calls it.
     */
    private Shell shell;

    @AfterEach
    void settle() throws Exception {
        if (shell != null) {
            shell.dispose();
        }
        GitUiHost.settle();
    }

    @Test
    void deleteRemovesTheBranchAndItsEntryButKeepsTheCurrentOne() throws Exception {
        GitUiHost.logon();
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler handler = GitHandlerFactory.getHandler(project);
        // The branch is created only when missing, so a rerun against the same remote does not
        // fail on an existing branch.
        if (handler.getRepository().exactRef("refs/heads/to_delete") == null) { //$NON-NLS-1$
            handler.createNewBranch("master", "to_delete", false); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Marks the branch as one that has been logged on, so the test can check that Delete also
        // removes that entry.
        handler.saveBranchNameIntoPreference(project, "to_delete", true); //$NON-NLS-1$
        active();
        // Queues the OK answer before run, because the confirmation opens and is answered while
        // run is still executing.
        GitUiServices.answer("Delete branch", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        new DeleteBranchAction("to_delete").run(); //$NON-NLS-1$
        assertNull(handler.getRepository().exactRef("refs/heads/to_delete")); //$NON-NLS-1$
        assertFalse(handler.getLocalBranchesLogoned(project).contains("to_delete")); //$NON-NLS-1$

        GitUiServices.answer("Delete branch", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        // Deleting master, the branch of the current session, must leave its ref in place.
        new DeleteBranchAction("master").run(); //$NON-NLS-1$
        assertNotNull(handler.getRepository().exactRef("refs/heads/master")); //$NON-NLS-1$
    }

    @Test
    void addTagCreatesTheTagOnTheSourceChosen() throws Exception {
        GitUiHost.logon();
        org.eclipse.jgit.lib.Repository repository = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject())
                .getRepository();
        // A name made unique by nanoTime keeps repeated runs from clashing with a tag already
        // pushed.
        String tag = "release-" + System.nanoTime(); //$NON-NLS-1$
        active();
        // The 500 ms timer lets the New Tag dialog finish building before its text is filled and
        // OK is pressed; seen becomes the failure message when no tag appears.
        List<String> seen = GitUiServices.onShell("New Tag", dialog -> Display.getDefault().timerExec(500, () -> { //$NON-NLS-1$
            GitUiServices.editableText(dialog).setText(tag);
            GitUiServices.press(dialog, "OK"); //$NON-NLS-1$
        }));
        new AddTagAction().run();
        // The tag may be created after run returns, so the display is pumped for up to 10 seconds;
        // an IOException while reading the ref counts as "not yet".
        assertTrue(GitUiHost.waitFor(() -> {
            try {
                return repository.exactRef("refs/tags/" + tag) != null; //$NON-NLS-1$
            } catch (java.io.IOException e) {
                return false;
            }
        }, 10000), seen.toString());
    }

    private void active() {
        shell = new Shell();
        shell.open();
        shell.forceActive();
    }
}
