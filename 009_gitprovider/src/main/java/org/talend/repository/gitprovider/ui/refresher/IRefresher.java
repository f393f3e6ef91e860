/*
 * Contract for a view target that refreshes only when needRefresh says so.
 */
package org.talend.repository.gitprovider.ui.refresher;

public interface IRefresher {

    public void refresh();

    public boolean needRefresh();
}
