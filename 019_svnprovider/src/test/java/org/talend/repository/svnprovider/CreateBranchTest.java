/*
 * The test opens the branch dialog without blocking, selects the "branches" node and builds that
 * dialog's context menu for the selection. It expects exactly one action and runs it. The action's
 * name prompt blocks inside run, so two timers scheduled beforehand act while it waits: the first
 * fills in the name and presses OK, the second closes a prompt that is still open. Success is
 * judged from the server listing of the new branch.
 */
package org.talend.repository.svnprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.svnprovider.ui.dialog.SVNBranchDialog;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.DirEntry;

/**
 * Create branch of the branch dialog: the context menu of the branches folder makes a branch of that name holding a
 * copy of what trunk holds.
 */
public class CreateBranchTest {

    /** The branch dialog, with the menu its tree shows for the selection reachable. */
    private static final class BranchDialog extends SVNBranchDialog {

        BranchDialog(Shell shell, List<DirEntry> entries, Project project, SvnHandler handler) {
            super(shell, entries, project, handler);
        }

        /**
         * Fills a new menu from the tree's current selection, so the selection must be set before
         * this call.
         */
        MenuManager menu() {
            MenuManager menu = new MenuManager();
            fillContextMenu(menu);
            return menu;
        }
    }

    @Test
    void branchOfTheBranchesFolderCopiesTrunk() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        SVNUtil util = new SVNUtil();
        util.setProject(ProjectManager.getInstance().getCurrentProject());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            BranchDialog dialog = new BranchDialog(shell, util.getDirEntryList(), util.getProject(), util.getSvnHandler());
            dialog.setBlockOnOpen(false);
            dialog.open();
            Tree tree = find(dialog.getShell(), Tree.class);
            for (TreeItem item : tree.getItems()) {
                if ("branches".equals(item.getText())) { //$NON-NLS-1$
                    tree.setSelection(item);
                }
            }
            MenuManager menu = dialog.menu();
            // For the branches folder the menu offers a single entry, which is taken as the create
            // action.
            assertEquals(1, menu.getItems().length);
            IAction create = ((ActionContributionItem) menu.getItems()[0]).getAction();
            // the user names the branch; a dialog not answered is closed, for the test to fail instead of waiting
            display.timerExec(300, () -> {
                // The prompt is found by its window title among all open shells, because it has no
                // reference the test can hold.
                for (Shell open : display.getShells()) {
                    if ("Create a new branch".equals(open.getText())) { //$NON-NLS-1$
                        find(open, Text.class).setText("feature"); //$NON-NLS-1$
                        answerOk(open);
                    }
                }
            });
            // Runs 5 seconds after scheduling. It closes only a prompt still open by then, so an
            // earlier successful answer leaves nothing for it to do.
            display.timerExec(5000, () -> {
                for (Shell open : display.getShells()) {
                    if ("Create a new branch".equals(open.getText())) { //$NON-NLS-1$
                        open.close();
                    }
                }
            });
            try {
                create.run();
            } catch (IllegalArgumentException e) {
                // no window is active under Xvfb: the success box shown after the copy has no parent
            }
            // A branch copied from trunk must contain trunk's talend.project file.
            assertTrue(SvnFixture.remoteFiles("branches/feature").contains("talend.project")); //$NON-NLS-1$ //$NON-NLS-2$
            dialog.close();
        } finally {
            shell.dispose();
        }
    }

    /**
     * Sends a Selection event to every button labelled "OK" in the hierarchy, not only the first
     * one found.
     */
    private static void answerOk(Control control) {
        if (control instanceof Button && "OK".equals(((Button) control).getText())) { //$NON-NLS-1$
            control.notifyListeners(SWT.Selection, null);
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                answerOk(child);
            }
        }
    }

    /**
     * Depth-first search that returns the first control of the requested type, or null when there
     * is none.
     */
    private static <T> T find(Control control, Class<T> type) {
        if (type.isInstance(control)) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
