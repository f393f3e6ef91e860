// Stand-in for the host's designer plug-in: its entry to the repository service.
package org.talend.designer.core;

import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.model.IRepositoryService;

public final class DesignerPlugin {

    private static final DesignerPlugin INSTANCE = new DesignerPlugin();

    private DesignerPlugin() {
    }

    public static DesignerPlugin getDefault() {
        return INSTANCE;
    }

    private final org.eclipse.jface.preference.IPreferenceStore preferenceStore = new org.eclipse.jface.preference.PreferenceStore();

    /** The designer's preferences, kept for the session. */
    public org.eclipse.jface.preference.IPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public IRepositoryService getRepositoryService() {
        return CoreRuntimePlugin.getInstance().getRepositoryService();
    }
}
