package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.INode;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A list of entries of a map table (its columns, filters, group-by or constraint entries).
 */
public class ExternalMapTableColumnsDiffElement extends LinkedDiffElement {

    private final INode node;

    public ExternalMapTableColumnsDiffElement(ExternalMapTableDiffElement parent, CompareType compareType, INode node) {
        super(parent, compareType.getDisplayName(), compareType);
        this.node = node;
    }

    @Override
    public INode getElementOwner() {
        return node;
    }
}
