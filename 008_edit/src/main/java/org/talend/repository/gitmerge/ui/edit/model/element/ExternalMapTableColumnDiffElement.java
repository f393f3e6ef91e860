package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.INode;
import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * An entry of a map table; a null entry stands for one this side lacks. Its compared properties are its children.
 */
public class ExternalMapTableColumnDiffElement extends LinkedDiffElement {

    private final IExternalMapEntry entry;

    private final INode node;

    public ExternalMapTableColumnDiffElement(ExternalMapTableColumnsDiffElement parent, String name, CompareType compareType,
            IExternalMapEntry entry, INode node) {
        super(parent, name, compareType);
        this.entry = entry;
        this.node = node;
    }

    @Override
    public INode getElementOwner() {
        return node;
    }

    @Override
    public IExternalMapEntry getElement() {
        return entry;
    }
}
