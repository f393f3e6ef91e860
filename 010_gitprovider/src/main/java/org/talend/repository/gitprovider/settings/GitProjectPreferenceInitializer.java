/*
 * Supplies project Git preference defaults by delegating to the settings manager singleton.
 */
package org.talend.repository.gitprovider.settings;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class GitProjectPreferenceInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        GitProjectSettingsManager.instance().initializeDefaultPreferences();
    }

}
