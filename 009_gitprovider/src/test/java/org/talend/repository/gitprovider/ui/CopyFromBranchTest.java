/*
 * Checks that an item found only on another branch can be copied into the current project through
 * the Copy From Another Branch node action. The test pushes a new job to the server branch offer,
 * then resets local master so the project no longer has it. It loads the action from the
 * repository_action extension registry and scripts the wizard: pick the branch in its tree, press
 * Next, then press Finish. The test passes when the job's label appears among the project's
 * process items. The helpers find the wizard's visible tree, select an item by its data, and
 * locate the action by its id.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.ui.actions.AContextualAction;

import host.Registry;

/**
 * Copying an item from another branch: the node action opens the wizard, the branch is picked, its checkout lists
 * its items and finishing imports them into the project.
 */
public class CopyFromBranchTest {

    @AfterEach
    void settle() throws Exception {
        GitUiHost.settle();
    }

    @Test
    void itemOfAnotherBranchIsCopiedIntoTheProject() throws Exception {
        GitUiHost.logon();
        // a job that only the branch "offer" of the server has
        GitUiHost.createJob("offered_job"); //$NON-NLS-1$
        // Committing and pushing HEAD as refs/heads/offer puts the job on the server's offer
        // branch.
        Git git = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject()).getGit();
        git.add().addFilepattern(".").call(); //$NON-NLS-1$
        git.commit().setMessage("offered_job").call(); //$NON-NLS-1$
        git.push().setRefSpecs(new RefSpec("HEAD:refs/heads/offer")).call(); //$NON-NLS-1$
        // The hard reset to origin/master drops the local commit, so master has no job; the second
        // logon then loads the project without it, which the next assertion confirms.
        git.reset().setMode(ResetCommand.ResetType.HARD).setRef("origin/master").call(); //$NON-NLS-1$
        GitUiHost.logon();
        assertFalse(labels().contains("offered_job")); //$NON-NLS-1$

        // The action is created from its extension element, as the host creates it, rather than
        // constructed directly.
        AContextualAction action = (AContextualAction) action("org.talend.repository.gitprovider.actions.CopyFromAnotherBranchAction") //$NON-NLS-1$
                .createExecutableExtension("class"); //$NON-NLS-1$
        // Selecting the root node of the process type is what enables the action.
        action.init(null, new StructuredSelection(ProjectRepositoryNode.getInstance().getRootRepositoryNode(ERepositoryObjectType.PROCESS)));
        assertTrue(action.isEnabled());
        List<String> seen = GitUiServices.onShell("Copy from branch", shell -> { //$NON-NLS-1$
            // The branch is picked by the data of its tree entry, branches/ followed by the branch
            // name.
            select(shell, "branches/offer"); //$NON-NLS-1$
            GitUiServices.press(shell, "&Next >"); //$NON-NLS-1$
            // The 1500 ms delay gives the next page time to check out the branch and list its
            // items before Finish is pressed.
            Display.getDefault().timerExec(1500, () -> GitUiServices.press(shell, "&Finish")); //$NON-NLS-1$
        });
        // An open shell is kept for the duration of run and disposed even if run throws.
        Shell parent = new Shell();
        parent.open();
        try {
            action.run();
        } finally {
            parent.dispose();
        }
        // A non-empty seen shows that the wizard actually opened; otherwise the label check would
        // fail with no clue.
        assertTrue(!seen.isEmpty());
        assertTrue(labels().contains("offered_job"), labels().toString()); //$NON-NLS-1$
    }

    private static List<String> labels() throws Exception {
        return ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS).stream()
                .map(IRepositoryViewObject::getLabel).collect(Collectors.toList());
    }

    /**
     * SWT's setSelection does not notify listeners, so a Selection event is sent by hand for the
     * wizard to react as it would to a click.
     */
    private static void select(Shell shell, String element) {
        Tree tree = tree(shell);
        for (TreeItem item : all(tree.getItems())) {
            if (element.equals(item.getData())) {
                tree.setSelection(item);
                Event event = new Event();
                event.item = item;
                tree.notifyListeners(SWT.Selection, event);
                return;
            }
        }
        // Failing with the element's name shows which entry the wizard did not list.
        throw new AssertionError(element + " is not listed"); //$NON-NLS-1$
    }

    /**
     * Flattens the tree depth-first, each item followed by its descendants, so entries nested at
     * any level are searched.
     */
    private static List<TreeItem> all(TreeItem[] items) {
        List<TreeItem> result = new java.util.ArrayList<>();
        for (TreeItem item : items) {
            result.add(item);
            result.addAll(all(item.getItems()));
        }
        return result;
    }

    private static Tree tree(Control control) {
        // A control that is itself a Tree is returned without checking visibility; only trees
        // found among children must be visible.
        if (control instanceof Tree) {
            return (Tree) control;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                Tree tree = tree(child);
                // Hidden trees are skipped, so a tree on a page not shown is not taken for the one
                // in view.
                if (tree != null && tree.isVisible()) {
                    return tree;
                }
            }
        }
        return null;
    }

    private static IConfigurationElement action(String id) {
        // Searches the repository_action extension point for the element whose id attribute
        // matches, failing with the id when none does.
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.talend.core.repository.repository_action")) { //$NON-NLS-1$
            if (id.equals(e.getAttribute("id"))) { //$NON-NLS-1$
                return e;
            }
        }
        throw new AssertionError(id);
    }
}
