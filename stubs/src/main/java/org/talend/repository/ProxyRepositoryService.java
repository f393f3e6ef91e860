// Stand-in for the host's proxy repository service: hands out the proxy repository factory.
package org.talend.repository;

import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryService;

public class ProxyRepositoryService implements IProxyRepositoryService {

    @Override
    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return ProxyRepositoryFactory.getInstance();
    }
}
