// Stand-in for the host's libraries service: the part that resolves the jars of the components. Only the flag
// that makes it read the project's custom jar URI mapping again is called here.
package org.talend.core.model.general;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface ILibrariesService extends IService {

    void setForceReloadCustomUri();

    /** The registered service, or null when no part provides one. */
    static ILibrariesService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(ILibrariesService.class) ? register.getService(ILibrariesService.class) : null;
    }
}
