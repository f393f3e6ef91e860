/*
 * Shows the merge's conflict nodes in one multi-select tree viewer, which every public method
 * after createPartControl reads or changes, so that method must run first. refreshConflictFiles
 * replaces the whole input, and the content provider then shows only the nodes that
 * isVisibleWithChildren accepts. refreshTreeItem, the expand and collapse methods, and the two
 * enable methods act on the viewer and on the continue and reset actions the view holds. The view
 * is its site's selection provider, and getConflictTreeSelection hands back the same selection.
 */
package org.talend.repository.gitmerge.ui.views;

import java.util.List;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.actions.AcceptOursAction;
import org.talend.repository.gitmerge.ui.actions.AcceptTheirsAction;
import org.talend.repository.gitmerge.ui.actions.CollapseConflictTreeAction;
import org.talend.repository.gitmerge.ui.actions.ContinueMergeAction;
import org.talend.repository.gitmerge.ui.actions.ExpandConflictTreeAction;
import org.talend.repository.gitmerge.ui.actions.MarkAsResolvedAction;
import org.talend.repository.gitmerge.ui.actions.OpenMergeEditorAction;
import org.talend.repository.gitmerge.ui.actions.ResetAction;
import org.talend.repository.gitmerge.ui.managers.MergeManager;
import org.talend.repository.gitmerge.ui.providers.GitConflictsViewerSorter;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

/**
 * The conflicts of the running merge as a tree (project, type, folders, items): a double click opens the compare
 * editor of an item; its menu accepts ours or theirs, marks items resolved or opens the editor; its tool bar expands
 * or collapses the tree, continues the merge (commits it) or resets it.
 */
public class GitConflictsTreeView extends ViewPart {

    /**
     * MergePerspective places the view by this id, left of the editor area, taking 0.3 of the
     * width.
     */
    public static final String ID = "org.talend.repository.gitmerge.ui.views.GitConflictsTreeView"; //$NON-NLS-1$

    private TreeViewer viewer;

    private ContinueMergeAction continueMergeAction;

    private ResetAction resetAction;

    @Override
    public void createPartControl(Composite parent) {
        // SWT.MULTI allows several nodes to be selected at once; getConflictTreeSelection returns
        // all of them.
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ConflictsContentProvider());
        viewer.setLabelProvider(new ConflictsLabelProvider());
        // Sorts the siblings under each node; the lists handed in keep their own order.
        viewer.setComparator(new GitConflictsViewerSorter());
        viewer.addDoubleClickListener(event -> {
            // getFirstElement is null on an empty selection, and the instanceof check then skips
            // it; only the first node of a multi-selection opens.
            Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
            if (element instanceof AbstractConflictUIItem) {
                GitMergeUtils.openInCompareEditor((AbstractConflictUIItem) element);
            }
        });
        // Publishes the tree selection through the site, so the workbench sees what the tree has
        // selected.
        getSite().setSelectionProvider(viewer);

        MenuManager menu = new MenuManager();
        menu.add(new AcceptOursAction());
        menu.add(new AcceptTheirsAction());
        menu.add(new MarkAsResolvedAction());
        menu.add(OpenMergeEditorAction.getInstance());
        // The menu is built on the tree control itself.
        viewer.getTree().setMenu(menu.createContextMenu(viewer.getTree()));

        // These two are kept in fields, so enableContinueMergeAction and enableResetAction can
        // switch them later.
        continueMergeAction = new ContinueMergeAction();
        resetAction = new ResetAction();
        IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
        toolBar.add(new ExpandConflictTreeAction());
        toolBar.add(new CollapseConflictTreeAction());
        toolBar.add(continueMergeAction);
        toolBar.add(resetAction);
        // Forces the tool bar to redraw with the four actions just added.
        toolBar.update(true);

        // opened again while the user resolves a merge: its conflicts, as the merge manager holds them (opened with
        // the merge perspective before, the view is filled by the merge's start)
        MergeManager mergeManager = MergeManager.getInstance();
        // Only a manual merge that is running refills the view here; any other state leaves the
        // tree empty until refreshConflictFiles is called.
        if (mergeManager.isMerging() && mergeManager.getMergeType() == MergeManager.MERGE_TYPE_MANUAL_MERGING) {
            try {
                refreshConflictFiles(mergeManager.getConflictUIItems());
            } catch (Exception e) {
                // A failure while refilling is reported, and the view still opens with an empty
                // tree.
                ExceptionHandler.process(e);
            }
        }
    }

    public void refreshConflictFiles(List<AbstractConflictUIItem> conflictUIItems) {
        // The list becomes the new input and drops the old tree; expandAll then opens every
        // visible level.
        viewer.setInput(conflictUIItems);
        viewer.expandAll();
    }

    public void refreshTreeItem(AbstractConflictUIItem uiItem) {
        if (uiItem == null) {
            // A null item refreshes the whole tree. Otherwise the item and its subtree are
            // refreshed, with their labels updated too, so a resolved status shows.
            viewer.refresh();
        } else {
            viewer.refresh(uiItem, true);
        }
    }

    public void expandTreeView() {
        viewer.expandAll();
    }

    public void collapseTreeView() {
        viewer.collapseAll();
    }

    public void enableContinueMergeAction(boolean enabled) {
        continueMergeAction.setEnabled(enabled);
    }

    public void enableResetAction(boolean enabled) {
        resetAction.setEnabled(enabled);
    }

    public ISelection getConflictTreeSelection() {
        return viewer.getSelection();
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /** The visible nodes under a node (the input is the list of project nodes). */
    private static final class ConflictsContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            // Any input other than a List gives an empty tree.
            return input instanceof List ? visible((List<?>) input) : new Object[0];
        }

        @Override
        public Object[] getChildren(Object parent) {
            return parent instanceof AbstractConflictUIItem ? visible(((AbstractConflictUIItem) parent).getChildren())
                    : new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof AbstractConflictUIItem ? ((AbstractConflictUIItem) element).getParent() : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // Uses the filtered children, so a node whose children are all hidden shows no expand
            // arrow.
            return getChildren(element).length > 0;
        }

        private static Object[] visible(List<?> nodes) {
            // Drops elements that are not conflict nodes and nodes that isVisibleWithChildren
            // rejects.
            return nodes.stream().filter(n -> n instanceof AbstractConflictUIItem
                    && ((AbstractConflictUIItem) n).isVisibleWithChildren()).toArray();
        }
    }

    /** The label of a node, with the status of an item once it is resolved. */
    private static final class ConflictsLabelProvider extends LabelProvider {

        @Override
        public String getText(Object element) {
            // The cast holds because the content provider returns only conflict nodes.
            AbstractConflictUIItem uiItem = (AbstractConflictUIItem) element;
            if (uiItem.isItemNode() && uiItem.isConflictResolved()) {
                // A resolved item node labelled job1 shows as job1 followed by its conflict status
                // in brackets; folder and project nodes keep the plain label.
                return uiItem.getDisplayLabel() + " [" + uiItem.getConflictStatus() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            return uiItem.getDisplayLabel();
        }

        @Override
        public Image getImage(Object element) {
            return ((AbstractConflictUIItem) element).getIcon();
        }
    }
}
