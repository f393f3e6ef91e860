// Stand-in for the host's repository preferences: one store for the session, in memory.
package org.talend.core.model.repository;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public final class RepositoryManager {

    private static final PreferenceStore STORE = new PreferenceStore();

    private RepositoryManager() {
    }

    public static IPreferenceStore getRepositoryPreferenceStore() {
        return STORE;
    }
}
