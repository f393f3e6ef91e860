// Stand-in for the host's sorter base of the repository navigator views: keeps the navigator content service
// and its sorter service for subclasses; as a view's sorter, hands two elements of one content to the sorter that
// content registers (commonSorter); elements no sorter orders are sorted by category, then label.
package org.talend.repository.viewer.sorter;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.navigator.INavigatorContentDescriptor;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.navigator.INavigatorSorterService;

public class RepoCommonViewerSorter extends TreePathViewerSorter {

    protected NavigatorContentService contentService;

    protected INavigatorSorterService sorterService;

    /** Called by the navigator with its content service, as it does for its own sorter. */
    public void setContentService(INavigatorContentService aContentService) {
        contentService = (NavigatorContentService) aContentService;
        sorterService = aContentService.getSorterService();
    }

    /**
     * Two elements of one content are ordered by the sorter that content registers for their parent (by its path-aware
     * compare when it has one), as the navigator's own sorter does; other elements, and every element while no
     * content service is set, by category, then label.
     */
    @Override
    public int compare(Viewer viewer, TreePath parentPath, Object e1, Object e2) {
        if (contentService != null) {
            INavigatorContentDescriptor source = contentService.getSourceOfContribution(e1);
            Object parent = parentPath == null || parentPath.getSegmentCount() == 0 ? viewer.getInput() : parentPath.getLastSegment();
            ViewerSorter sorter = source == null || source != contentService.getSourceOfContribution(e2) ? null
                    : sorterService.findSorter(source, parent, e1, e2);
            if (sorter instanceof TreePathViewerSorter && sorter != this) {
                return ((TreePathViewerSorter) sorter).compare(viewer, parentPath, e1, e2);
            } else if (sorter != null && sorter != this) {
                return sorter.compare(viewer, e1, e2);
            }
        }
        return super.compare(viewer, parentPath, e1, e2);
    }
}
