// Stand-in for the host's commons plug-in: tells whether the program runs without a screen (headless).
package org.talend.commons;

import java.awt.GraphicsEnvironment;

public class CommonsPlugin {

    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    /** Eclipse's debug mode: the osgi.debug property is set. */
    public static boolean isDebugMode() {
        return System.getProperty("osgi.debug") != null; //$NON-NLS-1$
    }

    /** Eclipse's development mode: the osgi.dev property is set. */
    public static boolean isDevMode() {
        return System.getProperty("osgi.dev") != null; //$NON-NLS-1$
    }

    /** A test run: the junit.test property is true. */
    public static boolean isJUnitTest() {
        return Boolean.getBoolean("junit.test"); //$NON-NLS-1$
    }

    public static boolean isWorkbenchCreated() {
        return org.eclipse.ui.PlatformUI.isWorkbenchRunning();
    }
}
