/*
 * Writes recorded parameter values back onto an element, resolving each key either to a top-level
 * parameter or to a child parameter; nothing happens for a null element or map.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.param;

import java.util.Map;

import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;

/**
 * Puts back the parameter values a copy replaced (kept by name, "PARENT:CHILD" for a child parameter).
 */
final class ParamsUndo {

    private ParamsUndo() {
    }

    static void restore(IElement element, Map<String, Object> originalValues) {
        if (element == null || originalValues == null) {
            return;
        }
        for (Map.Entry<String, Object> original : originalValues.entrySet()) {
            // The split uses a limit of 2: "A" yields one name, a top-level parameter, and "A:B:C"
            // yields "A" and "B:C", the child named "B:C".
            String[] names = original.getKey().split(":", 2); //$NON-NLS-1$
            IElementParameter param = element.getElementParameter(names[0]);
            if (param != null && names.length == 2) {
                param = param.getChildParameters().get(names[1]);
            }
            // A key whose parameter or child no longer exists is skipped.
            if (param != null) {
                param.setValue(original.getValue());
            }
        }
    }
}
