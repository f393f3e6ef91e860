package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A parameter of a job, component, connection or note, found by name on its owner.
 */
public class ParameterDiffElement extends LinkedDiffElement {

    private EParameterFieldType fieldType;

    public ParameterDiffElement(LinkedDiffElement parent, String paramName, CompareType compareType) {
        super(parent, paramName, compareType);
    }

    @Override
    public IElement getElementOwner() {
        Object owner = super.getElementOwner();
        return owner instanceof IElement ? (IElement) owner : null;
    }

    @Override
    public IElementParameter getElement() {
        IElement owner = getElementOwner();
        return owner == null || getUniqueName() == null ? null : owner.getElementParameter(getUniqueName());
    }

    @Override
    public Object getElementValue() {
        IElementParameter param = getElement();
        return param == null ? null : param.getValue();
    }

    @Override
    public void setElementValue(Object value) {
        IElementParameter param = getElement();
        if (param != null) {
            param.setValue(value);
        }
    }

    /** The field type the parameter is edited with: the one set, else the parameter's own. */
    public EParameterFieldType getFieldType() {
        if (fieldType != null) {
            return fieldType;
        }
        IElementParameter param = getElement();
        return param == null ? null : param.getFieldType();
    }

    public void setFieldType(EParameterFieldType fieldType) {
        this.fieldType = fieldType;
    }

    /** "label: value", or null when the owner lacks the parameter. */
    @Override
    public String getName() {
        IElementParameter param = getElement();
        if (param == null) {
            return null;
        }
        String label = param.getDisplayName() != null ? param.getDisplayName() : param.getName();
        return labelValue(label, param.getValue());
    }
}
