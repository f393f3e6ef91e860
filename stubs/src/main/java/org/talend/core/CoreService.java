// Stand-in for the host's core service: the core preferences are the core UI plug-in's store, with the defaults the
// host's core preference initializer gives (the data preview shows 50 rows).
package org.talend.core;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.core.ui.CoreUIPlugin;

public class CoreService implements ICoreService {

    /** The stand-in generates no code (see RoutinesUtil.getSyncCodesjob): there is no routine code to write. */
    @Override
    public void syncAllRoutines() {
    }

    /** The stand-in generates no code: there is no bean code to write. */
    @Override
    public void syncAllBeans() {
    }

    @Override
    public IPreferenceStore getPreferenceStore() {
        IPreferenceStore store = CoreUIPlugin.getDefault().getPreferenceStore();
        store.setDefault("previewLimit", 50); //$NON-NLS-1$
        return store;
    }
}
