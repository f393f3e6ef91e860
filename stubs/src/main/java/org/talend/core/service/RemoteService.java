// Stand-in for the host's remote connection service: answers from the connection chosen at logon.
package org.talend.core.service;

import org.talend.repository.ui.login.LoginHelper;

public class RemoteService implements IRemoteService {

    @Override
    public boolean isCloudConnection() {
        return LoginHelper.isCloudConnection(LoginHelper.getInstance().getCurrentSelectedConnBean());
    }
}
