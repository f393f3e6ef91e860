package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.context.link.ItemContextLink;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * The value of a context parameter in one context group: the group is the owner, the parameter of that group the
 * element.
 */
public class ContextGroupDiffElement extends LinkedDiffElement {

    private final ItemContextLink contextLink;

    public ContextGroupDiffElement(ContextParamDiffElement parent, String groupName, CompareType compareType,
            ItemContextLink contextLink) {
        super(parent, groupName, compareType);
        this.contextLink = contextLink;
    }

    @Override
    public ContextParamDiffElement getParent() {
        return (ContextParamDiffElement) super.getParent();
    }

    /** The context links of the item of this side, or null. */
    public ItemContextLink getContextLink() {
        return contextLink;
    }

    /** The group of that name in the job, or null. */
    @Override
    public IContext getElementOwner() {
        IProcess2 process = getProcess();
        if (process == null || getUniqueName() == null) {
            return null;
        }
        IContext context = process.getContextManager().getContext(getUniqueName());
        return context != null && getUniqueName().equals(context.getName()) ? context : null;
    }

    @Override
    public IContextParameter getElement() {
        IContext context = getElementOwner();
        if (context == null || getParent() == null || getParent().getParamName() == null) {
            return null;
        }
        return context.getContextParameter(getParent().getParamName());
    }

    @Override
    public Object getElementValue() {
        IContextParameter param = getElement();
        return param == null ? null : param.getValue();
    }

    @Override
    public void setElementValue(Object value) {
        IContextParameter param = getElement();
        if (param != null) {
            param.setValue(value == null ? null : String.valueOf(value));
        }
    }

    /** "group: value", or null when the group lacks the parameter. */
    @Override
    public String getName() {
        IContextParameter param = getElement();
        return param == null ? null : labelValue(getUniqueName(), param.getValue());
    }
}
