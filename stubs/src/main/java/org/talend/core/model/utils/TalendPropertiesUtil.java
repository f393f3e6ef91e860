// Stand-in for the host's reader of feature toggles, set as system properties of the program.
package org.talend.core.model.utils;

public final class TalendPropertiesUtil {

    /** System property that turns Structured Streaming jobs off when set to false. */
    public static final String STRUCTURED_STREAM_TOGGLE = "talend.structuredstream.enabled"; //$NON-NLS-1$

    private TalendPropertiesUtil() {
    }

    public static boolean isEnabledStructuredStream() {
        return !"false".equalsIgnoreCase(System.getProperty(STRUCTURED_STREAM_TOGGLE)); //$NON-NLS-1$
    }
}
