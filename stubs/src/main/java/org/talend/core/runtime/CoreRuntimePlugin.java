// Stand-in for the host's core runtime plug-in: the session context and the repository entry points.
package org.talend.core.runtime;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.Context;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;

public class CoreRuntimePlugin {

    private static final CoreRuntimePlugin INSTANCE = new CoreRuntimePlugin();

    private final Context context = new Context();

    public static CoreRuntimePlugin getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return ProxyRepositoryFactory.getInstance();
    }

    public IRepositoryService getRepositoryService() {
        return GlobalServiceRegister.getDefault().getService(IRepositoryService.class);
    }
}
