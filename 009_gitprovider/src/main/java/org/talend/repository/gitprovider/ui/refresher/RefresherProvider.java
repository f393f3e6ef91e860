/*
 * Singleton that holds refresh targets, starting with the repository view refresher, and refreshes
 * each one that reports it needs it.
 */
package org.talend.repository.gitprovider.ui.refresher;

import java.util.LinkedList;
import java.util.List;

public class RefresherProvider {

    private List<IRefresher> refreshers = new LinkedList<IRefresher>();

    private static RefresherProvider instance = new RefresherProvider();

    public static RefresherProvider getInstance() {
        return instance;
    }

    private RefresherProvider() {
        addRefresher(new RepoViewCommonNavigatorRefresher());
    }

    public boolean addRefresher(IRefresher refresher) {
        return refreshers.add(refresher);
    }

    /**
     * Runs in insertion order, so refreshers added later run after the built-in one.
     */
    public void refresh() {
        for (IRefresher refresher : refreshers) {
            if (refresher.needRefresh()) {
                refresher.refresh();
            }
        }
    }
}
