// Stand-in for the host's default value of an element parameter.
package org.talend.designer.core.model.components;

import org.talend.core.model.process.IElementParameterDefaultValue;

public class ElementParameterDefaultValue implements IElementParameterDefaultValue {

    private Object defaultValue;

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
