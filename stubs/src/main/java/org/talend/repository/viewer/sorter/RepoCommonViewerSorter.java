// Stand-in for the host's sorter base of the repository navigator views: keeps the navigator content service
// and its sorter service for subclasses; elements no subclass orders are sorted by category, then label.
package org.talend.repository.viewer.sorter;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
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

    @Override
    public int compare(Viewer viewer, TreePath parentPath, Object e1, Object e2) {
        return super.compare(viewer, parentPath, e1, e2);
    }
}
