/*
 * Shows and edits one property of a schema column on one side of the compare. It reads the column
 * through the parent MetadataColumnDiffElement on every call instead of holding it. The
 * ColumnProperty constant picks both the row label and which IMetadataColumn getter or setter is
 * used, so getElementValue, setElementValue and getName all switch on it. Text coming back from an
 * editor is turned into a boolean or integer before it is set.
 */
package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * One property of a schema column. A property is resolved unless the comparator finds it differs.
 */
public class ColumnPropertyDiffElement extends LinkedDiffElement {

    /**
     * The properties of a column, with the key that selects them (the keys 12 and 13 are the related entity and
     * relationship type, which are not compared).
     */
    public enum ColumnProperty {
        LABEL(0, "Column"), //$NON-NLS-1$
        DB_COLUMN_NAME(1, "Db Column"), //$NON-NLS-1$
        KEY(2, "Key"), //$NON-NLS-1$
        TALEND_TYPE(3, "Type"), //$NON-NLS-1$
        TYPE(4, "Db Type"), //$NON-NLS-1$
        NULLABLE(5, "Nullable"), //$NON-NLS-1$
        PATTERN(6, "Date Pattern"), //$NON-NLS-1$
        LENGTH(7, "Length"), //$NON-NLS-1$
        ORIGINAL_LENGTH(8, "Original Length"), //$NON-NLS-1$
        PRECISION(9, "Precision"), //$NON-NLS-1$
        DEFAULT(10, "Default"), //$NON-NLS-1$
        COMMENT(11, "Comment"), //$NON-NLS-1$
        /**
         * USEFUL_COLUMN is the only constant the switches below do not name, so it is what their
         * default branches handle.
         */
        USEFUL_COLUMN(14, "Used"); //$NON-NLS-1$

        private final int key;

        private final String displayName;

        ColumnProperty(int key, String displayName) {
            this.key = key;
            this.displayName = displayName;
        }

        public int getKey() {
            return key;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final ColumnProperty property;

    public ColumnPropertyDiffElement(MetadataColumnDiffElement parent, ColumnProperty property, CompareType compareType) {
        // The display name doubles as the unique name, so it is this element's key and not a
        // lookup into the job.
        super(parent, property.getDisplayName(), compareType);
        this.property = property;
        // The element has no children when built, so this mark alone decides isConflictResolved
        // until something marks it false.
        setConflictResolved(true);
    }

    @Override
    public MetadataColumnDiffElement getParent() {
        return (MetadataColumnDiffElement) super.getParent();
    }

    @Override
    public IMetadataTable getElementOwner() {
        return getParent() == null ? null : getParent().getElementOwner();
    }

    @Override
    public IMetadataColumn getElement() {
        return getParent() == null ? null : getParent().getElement();
    }

    public int getColumnIndex() {
        // Gives -1 when detached from a column element; otherwise it gives the index the parent
        // was given for pairing columns of both sides.
        return getParent() == null ? -1 : getParent().getColumnIndex();
    }

    public ColumnProperty getProperty() {
        return property;
    }

    public int getPropertyKey() {
        return property.getKey();
    }

    @Override
    public Object getElementValue() {
        // The column is read live, so a change made through setElementValue shows on the next
        // call. Booleans come back boxed: KEY gives Boolean.TRUE, not the text "true".
        IMetadataColumn column = getElement();
        if (column == null) {
            return null;
        }
        switch (property) {
        case LABEL:
            return column.getLabel();
        case DB_COLUMN_NAME:
            return column.getOriginalDbColumnName();
        case KEY:
            return column.isKey();
        case TALEND_TYPE:
            return column.getTalendType();
        case TYPE:
            return column.getType();
        case NULLABLE:
            return column.isNullable();
        case PATTERN:
            return column.getPattern();
        case LENGTH:
            return column.getLength();
        case ORIGINAL_LENGTH:
            return column.getOriginalLength();
        case PRECISION:
            return column.getPrecision();
        case DEFAULT:
            return column.getDefault();
        case COMMENT:
            return column.getComment();
        default:
            return column.isUsefulColumn();
        }
    }

    /** Sets the property from a value or its text (as a cell editor gives it). */
    @Override
    public void setElementValue(Object value) {
        IMetadataColumn column = getElement();
        if (column == null) {
            return;
        }
        // Every value is brought to text first, so Boolean.TRUE and the string "true" give the
        // same result. A null value stays null and is passed to text setters as null.
        String text = value == null ? null : String.valueOf(value);
        switch (property) {
        case LABEL:
            column.setLabel(text);
            break;
        case DB_COLUMN_NAME:
            column.setOriginalDbColumnName(text);
            break;
        case KEY:
            // Boolean.parseBoolean ignores case and gives false for null or any other text, so
            // "TRUE" sets the key flag and "yes" clears it.
            column.setKey(Boolean.parseBoolean(text));
            break;
        case TALEND_TYPE:
            column.setTalendType(text);
            break;
        case TYPE:
            column.setType(text);
            break;
        case NULLABLE:
            column.setNullable(Boolean.parseBoolean(text));
            break;
        case PATTERN:
            column.setPattern(text);
            break;
        case LENGTH:
            // Blank or "null" text sets no length. Text that is not a whole number makes
            // Integer.valueOf throw NumberFormatException out of this method.
            column.setLength(toInteger(text));
            break;
        case ORIGINAL_LENGTH:
            column.setOriginalLength(toInteger(text));
            break;
        case PRECISION:
            column.setPrecision(toInteger(text));
            break;
        case DEFAULT:
            column.setDefault(text);
            break;
        case COMMENT:
            column.setComment(text);
            break;
        default:
            column.setUsefulColumn(Boolean.parseBoolean(text));
        }
    }

    private static Integer toInteger(String text) {
        // The literal "null" is matched so a value shown as String.valueOf(null) can be written
        // back as no value. Other text is trimmed first, so " 12 " becomes 12.
        if (text == null || text.trim().isEmpty() || "null".equals(text)) { //$NON-NLS-1$
            return null;
        }
        return Integer.valueOf(text.trim());
    }

    /** "property: value", or null when the side lacks the column. */
    @Override
    public String getName() {
        // LENGTH with a length of 20 gives "Length: 20", and a null length gives "Length: "
        // through labelValue.
        return getElement() == null ? null : labelValue(property.getDisplayName(), getElementValue());
    }
}
