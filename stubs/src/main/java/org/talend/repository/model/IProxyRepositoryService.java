// Stand-in for the host's service handing out the proxy repository factory.
package org.talend.repository.model;

import org.talend.core.IService;

public interface IProxyRepositoryService extends IService {

    IProxyRepositoryFactory getProxyRepositoryFactory();
}
