// Stand-in for the host's designer element: anything that carries element parameters.
package org.talend.core.model.process;

import java.util.List;

public interface IElement {

    List<IElementParameter> getElementParameters();

    /** The parameter of that name, or null. */
    default IElementParameter getElementParameter(String name) {
        for (IElementParameter param : getElementParameters()) {
            if (param.getName().equals(name)) {
                return param;
            }
        }
        return null;
    }

    /** Sets the value of the parameter of that name, if there is one. */
    default void setPropertyValue(String id, Object value) {
        IElementParameter param = getElementParameter(id);
        if (param != null) {
            param.setValue(value);
        }
    }

    /** The value of the parameter of that name, or null. */
    default Object getPropertyValue(String id) {
        IElementParameter param = getElementParameter(id);
        return param == null ? null : param.getValue();
    }
}
