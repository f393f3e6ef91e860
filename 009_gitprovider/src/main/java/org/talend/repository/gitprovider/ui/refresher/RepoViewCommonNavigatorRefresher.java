/*
 * Refreshes the repository view, or the data quality service when no repository view is open in
 * that perspective, and then the Git history and repository views.
 */
package org.talend.repository.gitprovider.ui.refresher;

import org.eclipse.ui.navigator.CommonNavigator;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ITDQRepositoryService;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.repository.gitprovider.core.GitUIContentServiceProviderManager;
import org.talend.repository.gitprovider.core.IGITUIContentService;
import org.talend.repository.navigator.RepoViewCommonNavigator;
import org.talend.repository.ui.views.IRepositoryView;

public class RepoViewCommonNavigatorRefresher implements IRefresher {

    @Override
    public void refresh() {
        IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
        // An open repository view takes priority; the data quality service is used only when no
        // such view exists, the data quality perspective is active and its service is registered.
        if (repositoryView != null) {
            // The content description is refreshed only for navigator-based views, before the tree
            // itself.
            if (repositoryView instanceof CommonNavigator) {
                ((RepoViewCommonNavigator) repositoryView).refreshContentDescription();
            }
            repositoryView.refreshView();
        } else if (RepositoryManagerHelper.isDQPerspective()
                && GlobalServiceRegister.getDefault().isServiceRegistered(ITDQRepositoryService.class)) {
            ITDQRepositoryService dqSevice = (ITDQRepositoryService) GlobalServiceRegister.getDefault()
                    .getService(ITDQRepositoryService.class);
            dqSevice.refresh();
        }

        // The Git views are refreshed on every call, whichever branch above ran.
        IGITUIContentService service = GitUIContentServiceProviderManager.getGitUIContentService();
        service.refreshHistoryView();
        service.refreshRepositoryView();

    }

    @Override
    public boolean needRefresh() {
        // True in the data quality perspective even without a repository view; otherwise only a
        // navigator-based repository view needs refreshing.
        if (RepositoryManagerHelper.isDQPerspective()) {
            return true;
        }
        IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
        if (repositoryView != null) {
            if (repositoryView instanceof CommonNavigator) {
                return true;
            }
        }
        return false;
    }
}
