// Stand-in for the host's job run service interface: building and running jobs; get() answers the registered
// service, or null.
package org.talend.designer.runprocess;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.routines.CodesJarInfo;

public interface IRunProcessService extends IService {

    /** Marks the built code (and, when asked, the code jars) as to be built again. */
    void resetAllCodeCacheStatus(boolean withCodesJars);

    void deleteTalendCodesJarProject(CodesJarInfo info, boolean deleteFromMaven);

    void deleteTalendCodesJarProject(ERepositoryObjectType type, String projectTechName, String label, boolean deleteFromMaven);

    static IRunProcessService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(IRunProcessService.class) ? register.getService(IRunProcessService.class) : null;
    }
}
