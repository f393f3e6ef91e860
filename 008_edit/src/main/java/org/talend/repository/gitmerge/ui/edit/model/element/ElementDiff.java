package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.IElement;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * An element for a part of the job that carries parameters (a component, a connection, a note); it is owned by the
 * job.
 */
public abstract class ElementDiff extends LinkedDiffElement {

    public ElementDiff(LinkedDiffElement parent, String uniqueName, CompareType compareType) {
        super(parent, uniqueName, compareType);
    }

    public ElementDiff(LinkedDiffElement parent, String uniqueName, CompareType compareType, CompareType stepType) {
        super(parent, uniqueName, compareType, stepType);
    }

    @Override
    public Object getElementOwner() {
        return getProcess();
    }

    @Override
    public abstract IElement getElement();
}
