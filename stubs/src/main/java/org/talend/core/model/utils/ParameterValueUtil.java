// Stand-in for the host's helpers that look for a name (a context variable, "row1.id", ...) in parameter values.
package org.talend.core.model.utils;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.talend.core.model.process.IElementParameter;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementValueType;

public final class ParameterValueUtil {

    private ParameterValueUtil() {
    }

    /**
     * True when the text uses the name as a whole word: "row1.id" is in "row1.id + 1" but not in "row1.idx".
     */
    public static boolean valueContains(String value, String name) {
        if (value == null || name == null || name.isEmpty()) {
            return false;
        }
        return Pattern.compile("(?<![\\w.])" + Pattern.quote(name) + "(?!\\w)").matcher(value).find(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** True when the value of the parameter uses the name; a table is searched cell by cell. */
    public static boolean isUseData(IElementParameter param, String name) {
        return param != null && valueUses(param.getValue(), name);
    }

    /** True when the stored value of the parameter, or one of its table cells, uses the name. */
    public static boolean isUseData(ElementParameterType param, String name) {
        if (param == null) {
            return false;
        }
        if (valueContains(param.getValue(), name)) {
            return true;
        }
        for (ElementValueType value : param.getElementValue()) {
            if (valueContains(value.getValue(), name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean valueUses(Object value, String name) {
        if (value instanceof String) {
            return valueContains((String) value, name);
        } else if (value instanceof Map) {
            return valueUses(((Map<?, ?>) value).values(), name);
        } else if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                if (valueUses(o, name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
