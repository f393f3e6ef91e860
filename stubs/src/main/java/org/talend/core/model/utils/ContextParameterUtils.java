// Stand-in for the host's helpers on context variables as scripts use them.
package org.talend.core.model.utils;

import java.util.regex.Pattern;

import org.talend.core.language.ECodeLanguage;
import org.talend.core.model.context.ContextUtils;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;

public final class ContextParameterUtils {

    private static final String JAVA_PREFIX = "context."; //$NON-NLS-1$

    private static final Pattern CONTEXT_REFERENCE = Pattern.compile("(^|[^\\w.])context\\.[A-Za-z_]\\w*"); //$NON-NLS-1$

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

    /** Whether the value refers to a context variable ("context.host", or an expression using one). */
    public static boolean isContainContextParam(String value) {
        return value != null && CONTEXT_REFERENCE.matcher(value).find();
    }

    /** The value of the variable the reference names in that context group; any other value as it is. */
    public static String getOriginalValue(ContextType contextType, String value) {
        if (value == null || contextType == null || !value.trim().startsWith(JAVA_PREFIX)) {
            return value;
        }
        ContextParameterType param = ContextUtils.getContextParameterTypeByName(contextType, getContextString(value));
        return param == null ? value : param.getValue();
    }
}
