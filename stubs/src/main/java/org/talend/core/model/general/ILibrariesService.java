// Stand-in for the host's libraries service: the part that resolves the jars of the components. Only the flag
// that makes it read the project's custom jar URI mapping again is called here.
package org.talend.core.model.general;

import java.util.Set;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface ILibrariesService extends IService {

    void setForceReloadCustomUri();

    /** The modules the code of that type needs. */
    Set<ModuleNeeded> getCodesModuleNeededs(ERepositoryObjectType type);

    /** The modules every code jar needs. */
    Set<ModuleNeeded> getAllCodesJarModuleNeededs();

    /** The registered service, or null when no part provides one. */
    static ILibrariesService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(ILibrariesService.class) ? register.getService(ILibrariesService.class) : null;
    }
}
