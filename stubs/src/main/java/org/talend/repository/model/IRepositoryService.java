// Stand-in for the host's repository service: hands out the proxy repository factory.
package org.talend.repository.model;

import org.talend.core.IService;

public interface IRepositoryService extends IService {

    IProxyRepositoryFactory getProxyRepositoryFactory();

    /** Asks the user whether to try again a call that failed on the network; true to try again. */
    boolean askRetryForNetworkIssue(Exception e);

    /** Whether the repository view checks the dirty state of its tree (off while a commit refreshes it). */
    void setShouldCheckRepoViewCommonNavigatorDirty(org.talend.repository.ui.views.IRepositoryView view, boolean check);

    /** The registered service, or null. */
    static IRepositoryService get() {
        org.talend.core.GlobalServiceRegister register = org.talend.core.GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(IRepositoryService.class) ? register.getService(IRepositoryService.class) : null;
    }
}
