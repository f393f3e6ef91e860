// Stand-in for EGit's UI plug-in: its preferences (kept in memory).
package org.eclipse.egit.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public final class Activator {

    private static final Activator DEFAULT = new Activator();

    private final IPreferenceStore preferenceStore = new PreferenceStore();

    public static Activator getDefault() {
        return DEFAULT;
    }

    public IPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }
}
