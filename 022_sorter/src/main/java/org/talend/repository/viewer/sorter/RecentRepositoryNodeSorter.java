/*
 * Orders the entries of a recent-items navigator tree. Period category nodes are ordered by time
 * period, and repository nodes and workspace resources by last-modified date, newest first.
 * compare picks a rule from the element types. Category pairs put month labels, led by "Recent",
 * before year labels. Resources take their date from RecentResourceNodeCache, and any pair that
 * matches no rule goes to the parent sorter.
 */
package org.talend.repository.viewer.sorter;

import java.time.Month;
import java.time.YearMonth;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.repository.model.RecentRepositoryNode;
import org.talend.core.repository.model.RecentResourceNode;
import org.talend.repository.viewer.content.RecentResourceNodeCache;

public class RecentRepositoryNodeSorter extends RepoCommonViewerSorter {

    @Override
    public void setContentService(INavigatorContentService aContentService) {
        // The cast needs the navigator's internal implementation, whose sorter service fills the
        // inherited fields used by the parent comparison.
        contentService = (NavigatorContentService) aContentService;
        sorterService = contentService.getSorterService();
    }

    @Override
    public int compare(Viewer viewer, TreePath parentPath, Object e1, Object e2) {
        if (e1 instanceof RecentRepositoryNode && e2 instanceof RecentRepositoryNode) {
            RecentRepositoryNode node1 = (RecentRepositoryNode) e1;
            RecentRepositoryNode node2 = (RecentRepositoryNode) e2;
            if (node1.isCategoryNode() && node2.isCategoryNode()) {
                return compareCategoryNode(node1, node2);
            } else {
                // A category node paired with a non-category node is also ordered by modification
                // date.
                return compareChildRepNode(node1, node2);
            }
        } else if ((e1 instanceof RecentRepositoryNode && e2 instanceof IResource)
                || (e1 instanceof IResource && e2 instanceof RecentRepositoryNode)
                || (e1 instanceof IResource && e2 instanceof IResource)) {
            return compareChildRepNode(e1, e2);
        }
        try {
            return super.compare(viewer, parentPath, e1, e2);
        } catch (Exception e) {
            ExceptionHandler.process(e);
            // If the path-aware comparison throws, the error is logged and the two-argument
            // comparison is used instead.
            return super.compare(viewer, e1, e2);
        }
    }

    private int compareCategoryNode(RecentRepositoryNode node1, RecentRepositoryNode node2) {
        boolean isYearNode1 = isYearCategory(node1.getLabel());
        boolean isYearNode2 = isYearCategory(node2.getLabel());
        // bit 0: first node is a year, bit 1: second node is a year; year nodes sort after month nodes
        int condition = (isYearNode1 ? 1 : 0) + (isYearNode2 ? 2 : 0);
        switch (condition) {
        case 0:
            return compareMonth(node1, node2);
        case 1:
            return 1;
        case 2:
            return -1;
        case 3:
            // Arguments are swapped so later years come first, e.g. "2024" before "2023"; labels
            // must parse as plain integers here.
            return Integer.compare(Integer.valueOf(node2.getLabel()), Integer.valueOf(node1.getLabel()));
        default:
            ExceptionHandler.process(new IllegalStateException("Unable to compare " + node1.getLabel() + " and " + node2.getLabel()));
            return 0;
        }
    }

    private int compareMonth(RecentRepositoryNode node1, RecentRepositoryNode node2) {
        String node1Label = node1.getLabel();
        String node2Label = node2.getLabel();
        // "Recent" always leads the month group.
        if ("Recent".equals(node1Label)) {
            return -1;
        }
        if ("Recent".equals(node2Label)) {
            return 1;
        }
        int currentMonthValue = YearMonth.now().getMonthValue();
        // Labels must be English month names, any case. With current month 5, March gives 2 and
        // January gives 4, so March sorts first; December gives -7 and sorts ahead of both.
        int node1Dist = currentMonthValue - Month.valueOf(node1Label.toUpperCase()).getValue();
        int node2Dist = currentMonthValue - Month.valueOf(node2Label.toUpperCase()).getValue();

        return node1Dist - node2Dist;
    }

    private int compareChildRepNode(Object node1, Object node2) {
        // node2 comes first so the larger timestamp sorts earlier.
        return Long.compare(getNodeModifyDate(node2), getNodeModifyDate(node1));
    }

    private long getNodeModifyDate(Object node) {
        if (node instanceof RecentRepositoryNode) {
            return ((RecentRepositoryNode) node).getModifyDate();
        } else if (node instanceof IResource) {
            IResource resource = (IResource) node;
            RecentResourceNode resourceNode = RecentResourceNodeCache.getInstance().get(resource);
            if (resourceNode != null) {
                return resourceNode.getModifyDate();
            } else {
                // An uncached resource is given date 0, so it sorts after dated entries.
                CommonExceptionHandler.warn("Unable to load " + resource.getName() + " recent modification time");
            }
        }
        return 0;
    }

    private boolean isYearCategory(String label) {
        // One digit anywhere in the stripped label makes it count as a year.
        for (char c : label.strip().toCharArray()) {
            if (Character.isDigit(c)) {
                return true;
            }
        }
        return false;
    }
}
