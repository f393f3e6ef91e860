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

    /** The stand-in generates no code: there are no routines or joblets to bring into a code project. */
    public static void syncRoutineAndJoblet(ERepositoryObjectType type) {
    }

    /** The stand-in has no palette: there are no user components to reload. */
    public static void syncUserComponents() {
    }

    /** The stand-in's window opens no editor, so no item is open in one. */
    public static boolean isOpenedItemInEditor(IRepositoryViewObject object) {
        return false;
    }
}
