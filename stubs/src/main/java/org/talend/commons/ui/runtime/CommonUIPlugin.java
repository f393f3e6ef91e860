// Stand-in for the host's commons UI plug-in: tells whether the program runs with no screen at all.
package org.talend.commons.ui.runtime;

import org.talend.commons.CommonsPlugin;

public class CommonUIPlugin {

    public static final String BUNDLE_ID = "org.talend.commons.ui"; //$NON-NLS-1$

    public static boolean isFullyHeadless() {
        return CommonsPlugin.isHeadless();
    }
}
