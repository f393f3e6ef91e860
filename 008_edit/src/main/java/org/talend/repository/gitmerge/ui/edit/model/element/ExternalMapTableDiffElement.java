/*
 * Stands for one table of a component's map editor on one side. It holds the table and component
 * given at construction instead of finding them by name in the job.
 */
package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.INode;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A table of the map editor of a component; a null table stands for one this side lacks.
 */
public class ExternalMapTableDiffElement extends LinkedDiffElement {

    private final IExternalMapTable table;

    private final INode node;

    public ExternalMapTableDiffElement(LinkedDiffElement parent, String name, CompareType compareType, IExternalMapTable table,
            INode node) {
        super(parent, name, compareType);
        this.table = table;
        this.node = node;
    }

    @Override
    public INode getElementOwner() {
        return node;
    }

    @Override
    public IExternalMapTable getElement() {
        return table;
    }

    @Override
    public String getName() {
        // A null table hides the row name, so the side lacking the table shows nothing; otherwise
        // the name it was built with is shown.
        return table == null ? null : super.getName();
    }
}
