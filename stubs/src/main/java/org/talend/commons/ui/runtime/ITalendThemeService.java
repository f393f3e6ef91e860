// Stand-in for the host's theme service interface: the stand-in registers TalendThemeService (light theme unless
// asked otherwise).
package org.talend.commons.ui.runtime;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface ITalendThemeService extends IService {

    boolean isDarkModeTheme();

    static ITalendThemeService get() {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ITalendThemeService.class)) {
            return GlobalServiceRegister.getDefault().getService(ITalendThemeService.class);
        }
        return null;
    }
}
