// Stand-in for the host's core UI plug-in: holds the UI preference store, kept in memory for the session.
package org.talend.core.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Widget;

public class CoreUIPlugin {

    private static final CoreUIPlugin INSTANCE = new CoreUIPlugin();

    private final IPreferenceStore preferenceStore = new PreferenceStore();

    public static CoreUIPlugin getDefault() {
        return INSTANCE;
    }

    public IPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    /** Gives the widget the CSS id the theme styles it by. */
    public static void setCSSId(Widget widget, String cssId) {
        widget.setData("org.eclipse.e4.ui.css.id", cssId); //$NON-NLS-1$
    }

    /** Gives the widget the CSS class the theme styles it by. */
    public static void setCSSClass(Widget widget, String cssClass) {
        widget.setData("org.eclipse.e4.ui.css.CssClassName", cssClass); //$NON-NLS-1$
    }
}
