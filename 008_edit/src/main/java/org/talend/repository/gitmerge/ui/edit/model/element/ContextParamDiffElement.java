package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextParameter;
import org.talend.core.model.process.IProcess2;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A context parameter of the job, found by name in the default context group. Its groups are its children.
 */
public class ContextParamDiffElement extends LinkedDiffElement {

    public ContextParamDiffElement(LinkedDiffElement parent, String paramName, CompareType compareType) {
        super(parent, paramName, compareType);
    }

    @Override
    public IContext getElementOwner() {
        IProcess2 process = getProcess();
        return process == null ? null : process.getContextManager().getDefaultContext();
    }

    @Override
    public IContextParameter getElement() {
        IContext context = getElementOwner();
        return context == null || getKey() == null ? null : context.getContextParameter(getKey());
    }

    /** The name of the parameter, or null when the job of this side lacks it. */
    @Override
    public String getUniqueName() {
        return getElement() == null ? null : super.getUniqueName();
    }

    /** The name the parameter is looked up by, whether the job has it or not. */
    public String getParamName() {
        return getKey();
    }
}
