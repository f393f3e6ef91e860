// Stand-in for the host's lookup of the git content service: the registered service, or null.
package org.talend.core.repository.model.provider;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.repository.services.IGitContentService;

public class GitContentServiceProviderManager {

    public static IGitContentService getGitContentService() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        if (register.isServiceRegistered(IGitContentService.class)) {
            return register.getService(IGitContentService.class);
        }
        return null;
    }
}
