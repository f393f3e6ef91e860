// Stand-in for the host's subscription-edition core service interface (not part of this project, so no
// implementation is registered and get() answers null).
package org.talend.core.services;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface ICoreTisService extends IService {

    /** The label of the node of the standard jobs. */
    String getStandardNodeLabel();

    static ICoreTisService get() {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ICoreTisService.class)) {
            return GlobalServiceRegister.getDefault().getService(ICoreTisService.class);
        }
        return null;
    }
}
