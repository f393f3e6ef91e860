// Stand-in for the host's default value of an element parameter (the value a new node of the component gets).
package org.talend.core.model.process;

public interface IElementParameterDefaultValue {

    Object getDefaultValue();

    void setDefaultValue(Object defaultValue);
}
