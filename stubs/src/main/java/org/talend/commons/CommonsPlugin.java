// Stand-in for the host's commons plug-in: tells whether the program runs without a screen (headless).
package org.talend.commons;

import java.awt.GraphicsEnvironment;

public class CommonsPlugin {

    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }
}
