// Stand-in for the host's Recent view: a common navigator (view org.talend.repository.recent.view) on the cache of
// recently opened files, its viewer bound in plugin.xml to the Recent content and sorted by the sorter the parts
// register for it.
package org.talend.repository.navigator;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;
import org.talend.repository.viewer.content.RecentResourceNodeCache;
import org.talend.repository.viewer.sorter.RepoCommonViewerSorter;

public class RecentRepoViewCommonNavigator extends CommonNavigator {

    public static final String VIEW_ID = "org.talend.repository.recent.view"; //$NON-NLS-1$

    /** The viewer is sorted by the host's sorter, which hands the Recent content's nodes to the sorter registered for it. */
    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        RepoCommonViewerSorter sorter = new RepoCommonViewerSorter();
        sorter.setContentService(getNavigatorContentService());
        getCommonViewer().setComparator(sorter);
    }

    @Override
    protected Object getInitialInput() {
        return RecentResourceNodeCache.getInstance();
    }
}
