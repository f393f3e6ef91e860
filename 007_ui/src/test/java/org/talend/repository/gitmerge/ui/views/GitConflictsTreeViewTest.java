/*
 * Starts a real merge that conflicts on the readme, opens GitConflictsTreeView the way the
 * workbench does, and checks the tree the view builds. It registers the view through the extension
 * registry, instantiates and initialises it, feeds it the conflict items from MergeManager,
 * resolves the file, and checks the label and the tool bar. MergeManager is a shared singleton and
 * the fixture leaves a merge in progress, so each test must be followed by close() to restore
 * both.
 */
package org.talend.repository.gitmerge.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.MergeFixture;
import org.talend.repository.gitmerge.ui.managers.MergeManager;

import host.HostViewSite;

/**
 * The conflict tree, opened as the host's window opens a registered view (through its view site).
 */
class GitConflictsTreeViewTest {

    /**
     * Set once the view is built; stays null if the test fails earlier, which is why close()
     * checks it.
     */
    private Shell shell;

    /**
     * The order matters: dispose the widgets, reset the shared MergeManager, then abort the
     * repository merge, so the next test sees no leftover conflict state.
     */
    @AfterEach
    void close() throws Exception {
        if (shell != null) {
            shell.dispose();
        }
        MergeManager.getInstance().reset(new NullProgressMonitor());
        MergeFixture.abortMerge();
    }

    @Test
    void conflictsOfAMergeAreShownAsATree() throws Exception {
        // Both sides append a different line to the same base content, so the merge cannot resolve
        // the readme by itself.
        String base = MergeFixture.read(MergeFixture.README);
        MergeManager manager = MergeManager.getInstance();
        // The test expects the merge start to end in IllegalStateException, yet it still reads the
        // conflict items from the manager afterwards, so the items must already be recorded when
        // the exception is thrown.
        assertThrows(IllegalStateException.class, () -> manager.startNewMerge(new NullProgressMonitor(), MergeFixture.handler(),
                MergeFixture.conflict(MergeFixture.README, base + "ours\n", base + "theirs\n"), //$NON-NLS-1$ //$NON-NLS-2$
                new MergeFixture.Recorder()));
        List<AbstractConflictUIItem> uiItems = manager.getConflictUIItems();

        // Finds the view's registration under the workbench views extension point by its ID; get()
        // throws if the plug-in does not register it.
        IConfigurationElement element = Arrays.stream(Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.ui.views")) //$NON-NLS-1$
                .filter(e -> GitConflictsTreeView.ID.equals(e.getAttribute("id"))).findFirst().get(); //$NON-NLS-1$
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        // createExecutableExtension instantiates the class named in the registration, as the
        // workbench would, rather than calling the constructor directly.
        IViewPart part = (IViewPart) element.createExecutableExtension("class"); //$NON-NLS-1$
        // init must come before createPartControl: the host view site supplies the action bars
        // that the tool bar assertions read later.
        part.init(HostViewSite.create(element, part, shell));
        part.createPartControl(shell);
        GitConflictsTreeView view = (GitConflictsTreeView) part;
        // The tree is filled only from the items passed in here, not by the view looking them up
        // itself.
        view.refreshConflictFiles(uiItems);

        // The view's tree is expected to be the only direct child of the shell.
        Tree tree = (Tree) shell.getChildren()[0];
        // Three levels are expected: project, then item type, then the conflicting file.
        TreeItem project = tree.getItem(0);
        assertEquals("DEMO", project.getText()); //$NON-NLS-1$
        TreeItem type = project.getItem(0);
        assertEquals("General files", type.getText()); //$NON-NLS-1$
        TreeItem file = type.getItem(0);
        assertEquals("readme.txt", file.getText()); //$NON-NLS-1$

        // Selecting the widget item must show up through the view's selection, which holds the
        // conflict item behind the row.
        tree.setSelection(file);
        AbstractConflictUIItem selected = (AbstractConflictUIItem) ((IStructuredSelection) view.getConflictTreeSelection())
                .getFirstElement();
        // The conflict is resolved with the local side, then marked, and only refreshTreeItem
        // makes the label show the [MERGED] suffix.
        selected.getConflictItem().acceptOurs(new NullProgressMonitor());
        selected.markAsResolved();
        view.refreshTreeItem(selected);
        assertEquals("readme.txt [MERGED]", file.getText()); //$NON-NLS-1$

        List<String> toolBar = Arrays.stream(part.getViewSite().getActionBars().getToolBarManager().getItems())
                .map(GitConflictsTreeViewTest::label).collect(Collectors.toList());
        // The tool bar must hold exactly these four actions in this order.
        assertEquals(List.of("Expand All", "Collapse All", "Continue Merge", "Reset"), toolBar); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Toggling both ways shows that enableContinueMergeAction drives the tool bar action
        // itself.
        view.enableContinueMergeAction(false);
        assertFalse(action(part, "Continue Merge").isEnabled()); //$NON-NLS-1$
        view.enableContinueMergeAction(true);
        assertTrue(action(part, "Continue Merge").isEnabled()); //$NON-NLS-1$
    }

    /**
     * Assumes every tool bar item is an ActionContributionItem; any other kind would raise
     * ClassCastException.
     */
    private static String label(IContributionItem item) {
        return ((ActionContributionItem) item).getAction().getText();
    }

    /**
     * Returns the first tool bar action whose text matches; get() throws NoSuchElementException
     * when none does.
     */
    private static org.eclipse.jface.action.IAction action(IViewPart part, String label) {
        return Arrays.stream(part.getViewSite().getActionBars().getToolBarManager().getItems())
                .filter(i -> label.equals(label(i))).map(i -> ((ActionContributionItem) i).getAction()).findFirst().get();
    }
}
