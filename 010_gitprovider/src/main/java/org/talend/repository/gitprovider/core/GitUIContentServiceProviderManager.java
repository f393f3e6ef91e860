package org.talend.repository.gitprovider.core;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

/**
 * Finds the user-interface services of the git engine among the registered services; null when
 * none is registered, as in a headless run.
 */
public class GitUIContentServiceProviderManager {

    public static IGITUIContentService getGitUIContentService() {
        return getService(IGITUIContentService.class);
    }

    public static IGITHistoryService getGITHistoryService() {
        return getService(IGITHistoryService.class);
    }

    private static <T extends IService> T getService(Class<T> serviceClass) {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        if (register.isServiceRegistered(serviceClass)) {
            return register.getService(serviceClass);
        }
        return null;
    }

}
