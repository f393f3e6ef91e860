// Stand-in for the host's repository service implementation (registered in the stand-in's plugin.xml).
package org.talend.repository;

import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;

public class RepositoryService implements IRepositoryService {

    @Override
    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return ProxyRepositoryFactory.getInstance();
    }
}
