/*
 * Holds one setting of a map table as a value captured at construction, alongside the table and
 * component it belongs to, so its content does not follow later changes to the job. Each instance
 * is a resolved leaf under an ExternalMapTableDiffElement and renders as a "setting: value" row.
 * setElementValue is inherited and does nothing.
 */
package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.INode;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * One setting of a map table, with its value on this side.
 */
public class ExternalMapTableParamDiffElement extends LinkedDiffElement {

    /**
     * The compared settings of a map table.
     */
    public enum ExternalMapTableParameterProperty {
        NAME("Name"), //$NON-NLS-1$
        SIZE_STATE("Size State"), //$NON-NLS-1$
        EXPRESSION_FILTER("Expression Filter"), //$NON-NLS-1$
        COLUMN_NAME_FILTER("Column Name Filter"), //$NON-NLS-1$
        MATCHING_MODE("Matching Mode"), //$NON-NLS-1$
        LOOKUP_MODE("Lookup Mode"), //$NON-NLS-1$
        ACTIVATE_CONDENSED_TOOL("Activate Condensed Tool"), //$NON-NLS-1$
        INNER_JOIN("Inner Join"), //$NON-NLS-1$
        PERSISTENT("Persistent"), //$NON-NLS-1$
        IS_JOIN_TABLE_OF("Join Table Of"), //$NON-NLS-1$
        IS_REJECT("Reject"), //$NON-NLS-1$
        REJECT_INNER_JOIN("Reject Inner Join"), //$NON-NLS-1$
        SCHEMA_ID("Schema Id"), //$NON-NLS-1$
        IS_ERROR_REJECT_TABLE("Error Reject Table"), //$NON-NLS-1$
        ALIAS("Alias"), //$NON-NLS-1$
        JOIN_TYPE("Join Type"); //$NON-NLS-1$

        private final String displayName;

        ExternalMapTableParameterProperty(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final ExternalMapTableParameterProperty property;

    private final Object value;

    private final IExternalMapTable table;

    private final INode node;

    public ExternalMapTableParamDiffElement(ExternalMapTableDiffElement parent, ExternalMapTableParameterProperty property,
            Object value, IExternalMapTable table, INode node) {
        // The compare type is the same for every setting. The display name, for example "Inner
        // Join", serves as both the label and the key.
        super(parent, property.getDisplayName(), CompareType.EXTERNAL_MAP_TABLE_PARAM);
        this.property = property;
        this.value = value;
        this.table = table;
        this.node = node;
        // The element is built without children, so this mark alone makes isConflictResolved true
        // until it is set false.
        setConflictResolved(true);
    }

    public ExternalMapTableParameterProperty getProperty() {
        return property;
    }

    @Override
    public INode getElementOwner() {
        // The component is returned directly rather than the default owner, which is the parent's
        // element, the table.
        return node;
    }

    @Override
    public IExternalMapTable getElement() {
        return table;
    }

    @Override
    public Object getElementValue() {
        return value;
    }

    @Override
    public String getName() {
        // INNER_JOIN with Boolean.TRUE gives "Inner Join: true". A null value gives "Inner Join:
        // ", and a null table gives no name at all.
        return table == null ? null : labelValue(property.getDisplayName(), value);
    }
}
