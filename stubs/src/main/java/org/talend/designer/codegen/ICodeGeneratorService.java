// Stand-in for the host's code generator service interface: the code generation engine is not part of the
// stand-in host, so no service is registered and get() answers null.
package org.talend.designer.codegen;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface ICodeGeneratorService extends IService {

    ITalendSynchronizer createRoutineSynchronizer();

    static ICodeGeneratorService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(ICodeGeneratorService.class) ? register.getService(ICodeGeneratorService.class)
                : null;
    }
}
