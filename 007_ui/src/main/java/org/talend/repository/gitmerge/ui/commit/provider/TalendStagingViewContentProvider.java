/*
 * Supplies the staging viewer with commit UI items, either as a tree or as a flat list. Each
 * StagingViewUpdate input replaces the root items with the update's changed resources. It then
 * walks those roots depth-first to gather each item node into a leaf list. Tree mode serves the
 * roots and each item's own children, while list mode serves the leaf list and drops technical
 * entries unless the view shows them. Filter queries read the view's current pattern on every call
 * and test it against item view paths, and a comparator re-sorts the leaf list when file-name mode
 * changes.
 */
package org.talend.repository.gitmerge.ui.commit.provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.talend.repository.gitmerge.items.AbstractCommitUIItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.commit.TalendStagingView;
import org.talend.repository.gitmerge.ui.commit.TalendStagingView.Presentation;
import org.talend.repository.gitmerge.ui.commit.TalendStagingView.StagingViewUpdate;
import org.talend.repository.gitmerge.ui.items.ui.ConflictProjectNode;
import org.talend.repository.gitmerge.ui.items.ui.ConflictProjectNode.ProjectType;

public class TalendStagingViewContentProvider extends WorkbenchContentProvider {

    /**
     * Owning view, queried on each call for presentation mode, technical-file visibility and
     * filter pattern, so results always follow the view's current settings.
     */
    private TalendStagingView stagingView;

    /**
     * Single comparator instance whose fileNameMode flag is flipped by setFileNameMode before the
     * leaf list is re-sorted.
     */
    private final ConflictUIItemComparator comparator;

    /**
     * Top-level items of the last StagingViewUpdate, kept in update order and returned as the tree
     * roots.
     */
    private List<AbstractCommitUIItem> rootUIItems;

    /**
     * Item nodes reachable from rootUIItems, in depth-first pre-order without duplicates; it is
     * the flat list and the basis of the counts.
     */
    private List<AbstractCommitUIItem> leafUIItems;

    public TalendStagingViewContentProvider(TalendStagingView stagingView) {
        this.stagingView = stagingView;
        comparator = new ConflictUIItemComparator();
        rootUIItems = new LinkedList<AbstractCommitUIItem>();
        leafUIItems = new LinkedList<AbstractCommitUIItem>();
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof AbstractCommitUIItem) {
            return ((AbstractCommitUIItem) element).getParentUIItem();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // In list mode nothing is expandable, so an item with children still shows as a flat row.
        if (stagingView.getPresentation() == Presentation.LIST) {
            return false;
        }
        if (element instanceof AbstractCommitUIItem) {
            return ((AbstractCommitUIItem) element).hasChildren();
        }
        return false;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The viewer input is not an AbstractCommitUIItem, so top-level elements fall through to
        // the list or root branches of getChildren.
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof AbstractCommitUIItem) {
            return ((AbstractCommitUIItem) parentElement).getChildren().toArray();
        } else if (stagingView.getPresentation() == Presentation.LIST) {
            if (!stagingView.showTechnicalFiles()) {
                // Technical entries are hidden unless the view asks for them, and the view decides
                // which items are technical.
                return leafUIItems.stream().filter(item -> !stagingView.isTechnical(item)).toArray();
            } else {
                return leafUIItems.toArray();
            }
        } else if (rootUIItems != null && !rootUIItems.isEmpty()) {
            return rootUIItems.toArray();
        }
        // Tree mode with no roots yet gives an empty array rather than null.
        return new Object[0];
    }

    public Collection<AbstractCommitUIItem> getStagingEntries() {
        return leafUIItems;
    }

    /**
     * Counts leaves whose view path the filter finds; for example, 5 leaves with 2 matching give
     * 2, and 5 leaves with no filter give 5.
     */
    public int getShownCount() {
        Pattern filterPattern = getFilterPattern();
        if (filterPattern == null) {
            return getCount();
        }
        int shownCount = 0;
        for (AbstractCommitUIItem entry : leafUIItems) {
            if (matches(entry, filterPattern)) {
                shownCount++;
            }
        }
        return shownCount;
    }

    /**
     * With no filter, every folder counts as having visible children; otherwise its descendants
     * are searched.
     */
    public boolean hasVisibleChildren(AbstractCommitUIItem folder) {
        Pattern pattern = getFilterPattern();
        if (pattern == null) {
            return true;
        }
        return hasVisibleDescendants(folder, pattern);
    }

    /**
     * Depth-first search that stops at the first matching item node; a non-matching item node is
     * still searched below, since item nodes can have children of their own.
     */
    private boolean hasVisibleDescendants(AbstractCommitUIItem folder, Pattern pattern) {
        for (AbstractCommitUIItem child : folder.getChildren()) {
            if (child.isItemNode()) {
                if (matches(child, pattern)) {
                    return true;
                }
                if (child.hasChildren() && hasVisibleDescendants(child, pattern)) {
                    return true;
                }
            } else if (!child.isItemNode() && hasVisibleDescendants(child, pattern)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInFilter(AbstractCommitUIItem stagingEntry) {
        // A null pattern makes every entry match.
        return matches(stagingEntry, getFilterPattern());
    }

    private Pattern getFilterPattern() {
        return stagingView.getFilterPattern();
    }

    /**
     * Uses find, so the pattern may match anywhere in the path; for example, "job" matches
     * "p/process/job_1.item".
     */
    private boolean matches(AbstractCommitUIItem entry, Pattern pattern) {
        String path = entry.getViewPath();
        if (path == null) {
            path = ""; // $NON-NLS-1$
        }
        if (pattern != null && !pattern.matcher(path).find()) {
            return false;
        }
        return true;
    }

    /**
     * Gets all the staging entries, filtered.
     *
     * @param folder the folder to process
     * @return the list of staging entries
     */
    public List<AbstractCommitUIItem> getStagingEntriesFiltered(AbstractCommitUIItem folder) {
        // Adds the folder itself when it is a matching item node, then every matching item node
        // below it in pre-order; a null filter collects every item node.
        Pattern pattern = getFilterPattern();
        List<AbstractCommitUIItem> stagingEntries = new ArrayList();
        if (folder.isItemNode() && matches(folder, pattern)) {
            stagingEntries.add(folder);
        }
        addFilteredDescendants(folder, pattern, stagingEntries);
        return stagingEntries;
    }

    private void addFilteredDescendants(AbstractCommitUIItem folder, Pattern pattern, List<AbstractCommitUIItem> result) {
        // Non-item children are skipped, and the recursion continues under every item whether or
        // not it matched.
        for (Object child : folder.getChildren()) {
            if (!(child instanceof AbstractCommitUIItem)) {
                continue;
            }
            AbstractCommitUIItem uiItem = (AbstractCommitUIItem) child;
            if (uiItem.isItemNode() && matches(uiItem, pattern)) {
                result.add(uiItem);
            }
            addFilteredDescendants(uiItem, pattern, result);
        }
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Any other input leaves the current roots and leaves unchanged.
        if (!(newInput instanceof StagingViewUpdate)) {
            return;
        }

        StagingViewUpdate update = StagingViewUpdate.class.cast(newInput);
        Collection<AbstractCommitUIItem> changedResources = update.getChangedResources();

        // Both lists are cleared before refilling, so an update with no changed resources empties
        // the view.
        rootUIItems.clear();
        leafUIItems.clear();
        if (!changedResources.isEmpty()) {
            rootUIItems.addAll(changedResources);
            // One visited set is shared across all roots, so a node reachable from two roots is
            // recorded once.
            Set<AbstractCommitUIItem> recordedSet = new HashSet<AbstractCommitUIItem>();
            rootUIItems.stream().forEach((uiItem) -> readAllLeaf(leafUIItems, uiItem, recordedSet));
        }
    }

    private void readAllLeaf(List<AbstractCommitUIItem> leafs, AbstractCommitUIItem parentItem,
            Set<AbstractCommitUIItem> recordedSet) {

        if (parentItem == null) {
            return;
        }

        // A node already visited ends this branch, which keeps leaves unique and avoids walking
        // shared subtrees twice.
        if (recordedSet.contains(parentItem)) {
            return;
        }
        recordedSet.add(parentItem);

        // Item nodes are recorded before their children, and their children are still walked.
        if (parentItem.isItemNode()) {
            leafs.add(parentItem);
        }

        // find child node
        Collection<AbstractCommitUIItem> collection = parentItem.getChildren();
        for (AbstractCommitUIItem childItem : collection) {
            readAllLeaf(leafs, childItem, recordedSet);
        }

    }

    @Override
    public void dispose() {
    }

    public int getCount() {
        if (this.leafUIItems == null) {
            return 0;
        }
        return this.leafUIItems.size();
    }

    /**
     * Sorts the leaf list in place; the next input change refills it in walk order.
     */
    public void setFileNameMode(boolean enable) {
        comparator.fileNameMode = enable;
        if (leafUIItems != null) {
            Collections.sort(leafUIItems, comparator);
        }
    }

    /**
     * In file-name mode, items are ordered by display label, then by view path. Otherwise they are
     * ordered by category, then by the items' own compareTo; between two project nodes in one
     * category, the current project comes first. Non-items always sort after items.
     */
    private static class ConflictUIItemComparator implements Comparator<Object> {

        boolean fileNameMode;

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof AbstractCommitUIItem && o2 instanceof AbstractCommitUIItem) {
                AbstractCommitUIItem o1Item = AbstractCommitUIItem.class.cast(o1);
                AbstractCommitUIItem o2Item = AbstractCommitUIItem.class.cast(o2);
                // An item without a conflict UI item compares with an empty label.
                String o1Label = "";
                AbstractConflictUIItem o1UIItem = o1Item.getConflictUIItem();
                if (o1UIItem != null) {
                    o1Label = o1UIItem.getDisplayLabel();
                }
                String o2Label = "";
                AbstractConflictUIItem o2UIItem = o2Item.getConflictUIItem();
                if (o2UIItem != null) {
                    o2Label = o2UIItem.getDisplayLabel();
                }
                if (fileNameMode) {
                    int result = o1Label.compareTo(o2Label);
                    if (result != 0) {
                        return result;
                    } else {
                        return o1Item.getViewPath().compareTo(o2Item.getViewPath());
                    }
                }
                int o1Category = o1Item.getCategory();
                int o2Category = o2Item.getCategory();
                if (o1Category == o2Category) {
                    if (o1UIItem instanceof ConflictProjectNode && o2UIItem instanceof ConflictProjectNode) {
                        ConflictProjectNode pn1 = (ConflictProjectNode) o1UIItem;
                        // The first node is checked before the second, so if both are
                        // current-project nodes the result is -1.
                        if (pn1.getProjectType() == ProjectType.CURRENT_PROJECT) {
                            return -1;
                        }
                        ConflictProjectNode pn2 = (ConflictProjectNode) o2UIItem;
                        if (pn2.getProjectType() == ProjectType.CURRENT_PROJECT) {
                            return 1;
                        }
                    }
                    return o1Item.compareTo(o2Item);
                }
                // The category difference decides; for example, categories 1 and 3 give -2, so the
                // first item sorts ahead.
                return o1Category - o2Category;
            }
            if (o1 instanceof AbstractCommitUIItem) {
                // commit items are above other objects
                return -1;
            }
            if (o2 instanceof AbstractCommitUIItem) {
                // commit items are above other objects
                return 1;
            }

            return 0;
        }

    }

}
