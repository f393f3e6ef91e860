// Stand-in for the host's cloud sign-on service: an interface only; the stand-in registers none, so get() answers
// null and the code uses the login and password of the logon.
package org.talend.core.service;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.signon.util.TokenMode;

public interface ICloudSignOnService extends IService {

    boolean isSignViaCloud();

    TokenMode getLatestToken() throws Exception;

    boolean refreshToken() throws Exception;

    boolean isReloginDialogRunning();

    boolean showReloginDialog();

    boolean isCloseSession();

    /** Whether the user signed in again during the task of that name. */
    boolean isRelogined4CurrentTask(String taskName);

    static ICloudSignOnService get() {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ICloudSignOnService.class)) {
            return GlobalServiceRegister.getDefault().getService(ICloudSignOnService.class);
        }
        return null;
    }
}
