// Stand-in for the host's designer element: anything that carries element parameters.
package org.talend.core.model.process;

import java.util.List;

public interface IElement {

    List<IElementParameter> getElementParameters();

    /** The parameter of that name, or null. */
    IElementParameter getElementParameter(String name);

    void setPropertyValue(String id, Object value);

    Object getPropertyValue(String id);
}
