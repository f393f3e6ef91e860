/*
 * Holds one compared property of a map table entry as a value fixed when the element is built,
 * together with the entry and component it came from. Nothing is looked up in the job later. It
 * starts as a leaf marked resolved, and because setElementValue is not overridden, edits through
 * it change nothing.
 */
package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.INode;
import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * One property of a map table entry, with its value on this side.
 */
public class ExternalMapTableColumnPropertyDiffElement extends LinkedDiffElement {

    /**
     * The compared properties of a map entry.
     */
    public enum ExternalMapTableColumnProperty {
        EXPRESSION("Expression"), //$NON-NLS-1$
        JOIN("Join"), //$NON-NLS-1$
        Nullable("Nullable"), //$NON-NLS-1$
        OPERATOR("Operator"), //$NON-NLS-1$
        TYPE("Type"); //$NON-NLS-1$

        private final String displayName;

        ExternalMapTableColumnProperty(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final ExternalMapTableColumnProperty property;

    private final Object value;

    private final IExternalMapEntry entry;

    private final INode node;

    public ExternalMapTableColumnPropertyDiffElement(ExternalMapTableColumnDiffElement parent,
            ExternalMapTableColumnProperty property, Object value, IExternalMapEntry entry, INode node) {
        // Every instance gets the same compare type whatever the property, so only the display
        // name, which is also its key, tells them apart.
        super(parent, property.getDisplayName(), CompareType.EXTERNAL_MAP_TABLE_COLUMN_PROPERTY);
        this.property = property;
        this.value = value;
        this.entry = entry;
        this.node = node;
        setConflictResolved(true);
    }

    public ExternalMapTableColumnProperty getProperty() {
        return property;
    }

    @Override
    public INode getElementOwner() {
        return node;
    }

    @Override
    public IExternalMapEntry getElement() {
        return entry;
    }

    @Override
    public Object getElementValue() {
        return value;
    }

    @Override
    public String getName() {
        // A null entry means this side lacks the entry, so no row text is shown even when a value
        // was passed in.
        return entry == null ? null : labelValue(property.getDisplayName(), value);
    }
}
