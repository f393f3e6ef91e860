/*
 * Renders a lineage analysis tree as indented text. The public outline leaves out the root itself
 * and walks each of its children depth first, writing one line per element and adding two spaces
 * of indent per level below the root's children.
 */
package org.talend.repository.datalineage;

import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.MultiColumnsDataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

/** An analysis tree as text: one line an element, its kind, name and columns, indented by depth. */
final class Trees {

    private Trees() {
    }

    static String outline(DataElement root) {
        StringBuilder sb = new StringBuilder();
        for (DataElement child : root.getChildren()) {
            outline(child, "", sb); //$NON-NLS-1$
        }
        return sb.toString();
    }

    private static void outline(DataElement element, String indent, StringBuilder sb) {
        // The kind is the EMF class name with "DataElement" removed, so a SchemaDataElement prints
        // as "Schema".
        sb.append(indent).append(element.eClass().getName().replace("DataElement", "")); //$NON-NLS-1$ //$NON-NLS-2$
        if (element.getName() != null) {
            sb.append(' ').append(element.getName());
        }
        // Only schema and multi-column elements list columns; any other kind gets null here and so
        // prints no brackets, while an empty column list prints "[]".
        Iterable<ColumnDataElement> columns = element instanceof SchemaDataElement ? ((SchemaDataElement) element).getColumns()
                : element instanceof MultiColumnsDataElement ? ((MultiColumnsDataElement) element).getColumns() : null;
        if (columns != null) {
            sb.append(" ["); //$NON-NLS-1$
            for (ColumnDataElement column : columns) {
                sb.append(column.createTitle(false)).append(' ').append(column.getOperation()).append(';');
            }
            sb.append(']');
        }
        sb.append('\n');
        // Children come after the element's own line, so lines appear in pre-order.
        for (DataElement child : element.getChildren()) {
            outline(child, indent + "  ", sb); //$NON-NLS-1$
        }
    }
}
