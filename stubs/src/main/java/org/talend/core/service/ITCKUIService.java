// Stand-in for the host's component kit UI service interface (the component kit is not part of this project, so no
// implementation is registered and get() answers null).
package org.talend.core.service;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.repository.model.RepositoryNode;

public interface ITCKUIService extends IService {

    boolean isTCKRepoistoryNode(RepositoryNode node);

    boolean isTCKFamilyRepositoryNode(RepositoryNode node);

    /** The parent of the node, past the folders the component kit adds. */
    RepositoryNode getTckParentIgnoreFolder(RepositoryNode node);

    static ITCKUIService get() {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ITCKUIService.class)) {
            return GlobalServiceRegister.getDefault().getService(ITCKUIService.class);
        }
        return null;
    }
}
