// Stand-in for the host's helpers on the stored contexts of jobs and context items.
package org.talend.core.model.context;

import java.util.List;

import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;

public final class ContextUtils {

    private ContextUtils() {
    }

    /** The context group of that name among the contexts, or null. */
    public static ContextType getContextTypeByName(List<?> contexts, String name) {
        if (contexts != null && name != null) {
            for (Object o : contexts) {
                if (o instanceof ContextType && name.equals(((ContextType) o).getName())) {
                    return (ContextType) o;
                }
            }
        }
        return null;
    }

    /** The parameter of that name of the context group, or null. */
    public static ContextParameterType getContextParameterTypeByName(ContextType context, String name) {
        if (context != null && name != null) {
            for (ContextParameterType param : context.getContextParameter()) {
                if (name.equals(param.getName())) {
                    return param;
                }
            }
        }
        return null;
    }
}
