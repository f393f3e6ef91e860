// Stand-in for the host's job-processing helper: tells whether the program runs as a continuous-integration build.
package org.talend.designer.runprocess;

public class ProcessorUtilities {

    /** A CI build: the ci.mode property is true. */
    public static boolean isCIMode() {
        return Boolean.getBoolean("ci.mode"); //$NON-NLS-1$
    }
}
