// Stand-in for the host's core runtime plug-in: the session context and the repository entry points.
package org.talend.core.runtime;

import org.talend.core.CoreService;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ICoreService;
import org.talend.core.context.Context;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;

/**
 * Keeps one Context and one CoreService for the whole process, while the repository factory and
 * the two services are fetched again on every call.
 */
public class CoreRuntimePlugin {

    private static final CoreRuntimePlugin INSTANCE = new CoreRuntimePlugin();

    private final Context context = new Context();

    private final ICoreService coreService = new CoreService();

    public static CoreRuntimePlugin getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return ProxyRepositoryFactory.getInstance();
    }

    public ICoreService getCoreService() {
        return coreService;
    }

    /** The designer service registered on the service point. */
    public IDesignerCoreService getDesignerCoreService() {
        return GlobalServiceRegister.getDefault().getService(IDesignerCoreService.class);
    }

    public IRepositoryService getRepositoryService() {
        return GlobalServiceRegister.getDefault().getService(IRepositoryService.class);
    }
}
