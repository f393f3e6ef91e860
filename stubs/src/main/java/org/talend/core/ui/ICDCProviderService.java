// Stand-in for the host's change-data-capture service, as far as the parts call it.
package org.talend.core.ui;

import org.talend.core.IService;
import org.talend.repository.model.RepositoryNode;

public interface ICDCProviderService extends IService {

    boolean isSubscriberTableNode(RepositoryNode node);

    boolean isSystemSubscriberTable(RepositoryNode node);
}
