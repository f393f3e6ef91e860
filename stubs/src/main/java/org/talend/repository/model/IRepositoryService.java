// Stand-in for the host's repository service: hands out the proxy repository factory.
package org.talend.repository.model;

import org.talend.core.IService;

public interface IRepositoryService extends IService {

    IProxyRepositoryFactory getProxyRepositoryFactory();
}
