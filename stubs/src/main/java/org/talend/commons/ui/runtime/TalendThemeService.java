// Stand-in for the host's theme service: the theme is the light one unless the setting host.theme is "dark".
package org.talend.commons.ui.runtime;

public class TalendThemeService implements ITalendThemeService {

    @Override
    public boolean isDarkModeTheme() {
        return "dark".equals(System.getProperty("host.theme")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
