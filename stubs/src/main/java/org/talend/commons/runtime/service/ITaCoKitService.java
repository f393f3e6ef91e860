// Stand-in for the host's component kit service interface (the component kit is not part of this project, so no
// implementation is registered and getInstance() answers null).
package org.talend.commons.runtime.service;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface ITaCoKitService extends IService {

    /** Whether the repository type (an ERepositoryObjectType) is one of the component kit's. */
    boolean isTaCoKitType(Object repoType);

    static ITaCoKitService getInstance() {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ITaCoKitService.class)) {
            return GlobalServiceRegister.getDefault().getService(ITaCoKitService.class);
        }
        return null;
    }
}
