// Stand-in for EGit's UI plug-in: its preferences (kept in memory).
package org.eclipse.egit.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.talend.commons.exception.ExceptionHandler;

public final class Activator {

    private static final Activator DEFAULT = new Activator();

    private final IPreferenceStore preferenceStore = new PreferenceStore();

    public static Activator getDefault() {
        return DEFAULT;
    }

    public IPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public static IStatus createErrorStatus(String message, Throwable e) {
        return new Status(IStatus.ERROR, "org.eclipse.egit.ui", message, e); //$NON-NLS-1$
    }

    /** Logs the error (the stand-in has no error dialog of its own to show). */
    public static void handleError(String message, Throwable e, boolean show) {
        ExceptionHandler.process(e != null ? e : new IllegalStateException(message));
    }
}
