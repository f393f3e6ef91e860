// Stand-in for the host's core service, as far as the parts call it.
package org.talend.core;

import org.eclipse.jface.preference.IPreferenceStore;

public interface ICoreService {

    /** The preferences of the core of the host. */
    IPreferenceStore getPreferenceStore();

    /** Writes the code of the routines again. */
    void syncAllRoutines() throws Exception;

    /** Writes the code of the beans again. */
    void syncAllBeans() throws Exception;

    /** The core service of the host. */
    static ICoreService get() {
        return org.talend.core.runtime.CoreRuntimePlugin.getInstance().getCoreService();
    }
}
