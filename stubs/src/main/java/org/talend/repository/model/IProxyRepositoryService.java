// Stand-in for the host's service handing out the proxy repository factory.
package org.talend.repository.model;

import org.talend.core.IService;

public interface IProxyRepositoryService extends IService {

    IProxyRepositoryFactory getProxyRepositoryFactory();

    /** The registered service, or null. */
    static IProxyRepositoryService get() {
        org.talend.core.GlobalServiceRegister register = org.talend.core.GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(IProxyRepositoryService.class) ? register.getService(IProxyRepositoryService.class) : null;
    }
}
