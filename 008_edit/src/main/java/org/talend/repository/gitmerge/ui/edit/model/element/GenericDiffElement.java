package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A grouping element of the compare tree (a step, a category of parameters, a list of components...). It has no
 * model object of its own and hands on the one of its owner.
 */
public class GenericDiffElement extends LinkedDiffElement {

    public GenericDiffElement(LinkedDiffElement parent, CompareType compareType) {
        super(parent, compareType.getDisplayName(), compareType);
    }

    public GenericDiffElement(LinkedDiffElement parent, String name, CompareType compareType) {
        super(parent, name, compareType);
    }

    public GenericDiffElement(LinkedDiffElement parent, CompareType compareType, CompareType stepType) {
        super(parent, compareType.getDisplayName(), compareType, stepType);
    }

    @Override
    public Object getElement() {
        return getElementOwner();
    }
}
