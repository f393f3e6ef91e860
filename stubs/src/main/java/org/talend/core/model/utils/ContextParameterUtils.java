// Stand-in for the host's helpers on context variables as scripts use them.
package org.talend.core.model.utils;

import org.talend.core.language.ECodeLanguage;

public final class ContextParameterUtils {

    private static final String JAVA_PREFIX = "context."; //$NON-NLS-1$

    private ContextParameterUtils() {
    }

    /** How code refers to the variable, e.g. "context.host" in Java. */
    public static String getNewScriptCode(String name, ECodeLanguage language) {
        if (language == ECodeLanguage.PERL) {
            return "$_context{" + name + "}"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return JAVA_PREFIX + name;
    }

    /** The variable a context reference names ("context.host" gives "host"); any other value as it is. */
    public static String getContextString(String value) {
        if (value != null && value.trim().startsWith(JAVA_PREFIX)) {
            return value.trim().substring(JAVA_PREFIX.length());
        }
        return value;
    }
}
