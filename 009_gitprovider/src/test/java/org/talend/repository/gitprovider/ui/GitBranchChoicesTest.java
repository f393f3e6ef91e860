/*
 * Tests the branch-list dialogs and the validator for new ref names. Each dialog test first
 * registers a GitUiServices.onShell handler for the dialog's title. Once the dialog opens, that
 * handler selects entries in its SWT list, records which buttons are enabled and presses one.
 * After open returns, the test checks the recorded states and the action the dialog hands back
 * through getToBeExecutedAction. Settle runs after every test.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.gitprovider.ui.action.AllBranchesAction;
import org.talend.repository.gitprovider.ui.action.CheckoutAsLocalBranchAction;
import org.talend.repository.gitprovider.ui.action.DeleteBranchAction;
import org.talend.repository.gitprovider.ui.action.SwitchBranchAction;
import org.talend.repository.gitprovider.ui.dialog.AllBranchesDialog;
import org.talend.repository.gitprovider.ui.dialog.RemoteBranchesDialog;
import org.talend.repository.gitprovider.utils.ValidationUtils;

/**
 * Where the branch jobs start from the branch lists (all branches, remote branches), and the rules they rest on:
 * the names a new branch or tag may take.
 */
public class GitBranchChoicesTest {

    @AfterEach
    void settle() throws Exception {
        GitUiHost.settle();
    }

    @Test
    void allBranchesDialogHandsOnTheActionChosenForABranch() throws Exception {
        GitUiHost.logon();
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler handler = GitHandlerFactory.getHandler(project);
        // feature is made from master only when missing, so the test also passes on a repository
        // where an earlier run already made it.
        if (handler.getRepository().exactRef("refs/heads/feature") == null) { //$NON-NLS-1$
            handler.createNewBranch("master", "feature", false); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // An AtomicReference lets the shell handler's lambda pass a value out; it is read only
        // after open returns.
        AtomicReference<Boolean> currentOffersSwitch = new AtomicReference<>();
        GitUiServices.onShell("All Branches", shell -> { //$NON-NLS-1$
            // master is the branch the project is on, so Switch must be disabled for it.
            choose(shell, "master"); //$NON-NLS-1$
            currentOffersSwitch.set(button(shell, "Switch").isEnabled()); //$NON-NLS-1$
            choose(shell, "feature"); //$NON-NLS-1$
            // Pressing Delete closes the dialog with a DeleteBranchAction as its chosen action.
            GitUiServices.press(shell, "Delete"); //$NON-NLS-1$
        });
        AllBranchesDialog dialog = new AllBranchesDialog(handler, project, "master"); //$NON-NLS-1$
        // Read before opening: local branches and the remote-tracking origin/master appear in one
        // list.
        assertTrue(dialog.getNames().containsAll(List.of("master", "feature", "origin/master")), dialog.getNames().toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Blocks until the handler has pressed a button.
        dialog.open();
        assertFalse(currentOffersSwitch.get());
        assertTrue(dialog.getToBeExecutedAction() instanceof DeleteBranchAction);
        // the entry of the branch menu that opens it
        assertEquals("All branches...", new AllBranchesAction(handler, project, "master").getText()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void remoteBranchesDialogOffersWhatTheModeAllows() throws Exception {
        GitUiHost.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        AtomicReference<String> states = new AtomicReference<>();
        GitUiServices.onShell("Remote Branches", shell -> { //$NON-NLS-1$
            choose(shell, "origin/dev"); //$NON-NLS-1$
            // Each state is "switch enabled/check out enabled", e.g. "false/true" for a remote
            // branch outside remote mode.
            String branch = button(shell, "Switch").isEnabled() + "/" + button(shell, "Check out as local branch").isEnabled(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            choose(shell, "tags/v1"); //$NON-NLS-1$
            String tag = button(shell, "Switch").isEnabled() + "/" + button(shell, "Check out as local branch").isEnabled(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            choose(shell, "origin/master"); //$NON-NLS-1$
            String current = button(shell, "Switch").isEnabled() + "/" + button(shell, "Check out as local branch").isEnabled(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            states.set(branch + " " + tag + " " + current); //$NON-NLS-1$ //$NON-NLS-2$
            // dev is selected again before the press, so the returned action concerns dev.
            choose(shell, "origin/dev"); //$NON-NLS-1$
            GitUiServices.press(shell, "Check out as local branch"); //$NON-NLS-1$
        });
        // The branch and tag names are passed in explicitly; origin/dev and tags/v1 come from
        // these lists, and the last argument is false.
        RemoteBranchesDialog dialog = new RemoteBranchesDialog(new Shell(), handler, "master", //$NON-NLS-1$
                List.of("origin/master", "origin/dev"), List.of("tags/v1"), false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        dialog.open();
        // without the remote mode a remote branch is only checked out as local; a tag is switched to (and checked
        // out as local in the standard mode only); the branch the project is on offers nothing
        assertEquals("false/true true/" + handler.isStandardMode() + " false/false", states.get()); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(dialog.getToBeExecutedAction() instanceof CheckoutAsLocalBranchAction);
        assertEquals("Switch", new SwitchBranchAction("dev").getText()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void newBranchAndTagNamesFollowTheRefRules() throws Exception {
        GitUiHost.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        // Validates names under refs/heads; isValid returns null for a valid name and an error
        // message otherwise.
        IInputValidator validator = ValidationUtils.getRefNameInputValidator(handler.getRepository(), Constants.R_HEADS, true);
        assertNull(validator.isValid("release-2")); //$NON-NLS-1$
        assertEquals("bad..name is not a valid name", validator.isValid("bad..name")); //$NON-NLS-1$ //$NON-NLS-2$
        // A name that is already a branch is refused.
        assertEquals("refs/heads/master already exists", validator.isValid("master")); //$NON-NLS-1$ //$NON-NLS-2$
        // master exists as a ref, so master/x would need it to be a folder as well, which git
        // refuses.
        assertEquals("refs/heads/master/x conflicts with refs/heads/master", validator.isValid("master/x")); //$NON-NLS-1$ //$NON-NLS-2$
        // The message starts with a space because the rejected name is empty.
        assertEquals(" is not a valid name", validator.isValid("")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static void choose(Shell shell, String name) {
        org.eclipse.swt.widgets.List list = list(shell);
        list.setSelection(list.indexOf(name));
        // setSelection sends no event, so Selection is sent by hand for the dialog to update its
        // buttons.
        list.notifyListeners(SWT.Selection, null);
    }

    private static org.eclipse.swt.widgets.List list(Control control) {
        // Depth-first: the first List found is returned, or null if none.
        if (control instanceof org.eclipse.swt.widgets.List) {
            return (org.eclipse.swt.widgets.List) control;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                org.eclipse.swt.widgets.List list = list(child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static Button button(Control control, String label) {
        // The label must equal the button's text exactly; the first match in depth-first order
        // wins, and null means no such button.
        if (control instanceof Button && label.equals(((Button) control).getText())) {
            return (Button) control;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                Button button = button(child, label);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
