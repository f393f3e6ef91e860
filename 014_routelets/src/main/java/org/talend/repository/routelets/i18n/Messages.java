/*
 * Maps each public static string field to its translated text in the messages bundle. The static
 * initializer fills the fields once, when the class first loads, and the creating view reads them
 * for its labels.
 */
package org.talend.repository.routelets.i18n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "org.talend.repository.routelets.i18n.messages"; //$NON-NLS-1$

    public static String RouteCreatingItemProvider_labelRoute;

    public static String RouteCreatingItemProvider_txtRoute;

    public static String RouteCreatingItemProvider_labelRoutelet;

    public static String RouteCreatingItemProvider_txtRoutelet;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

}
