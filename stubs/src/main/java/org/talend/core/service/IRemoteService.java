// Stand-in for the host's remote connection service: what the host knows of the connection of the logon. The
// stand-in registers RemoteService.
package org.talend.core.service;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface IRemoteService extends IService {

    /** Whether the logon went through a cloud connection. */
    boolean isCloudConnection();

    static IRemoteService get() {
        return GlobalServiceRegister.getDefault().getService(IRemoteService.class);
    }
}
