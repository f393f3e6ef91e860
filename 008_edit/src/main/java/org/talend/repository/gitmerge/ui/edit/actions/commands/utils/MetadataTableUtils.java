package org.talend.repository.gitmerge.ui.edit.actions.commands.utils;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataToolHelper;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.repository.gitmerge.ui.edit.i18n.Messages;

/**
 * Schema helpers of the compare editor.
 */
public final class MetadataTableUtils {

    private MetadataTableUtils() {
    }

    /**
     * After a change of a schema of the node, gives the schemas carried by the node's links of that connector the
     * same columns.
     */
    public static void updateRelatedSchema(INode node, IMetadataTable table, String connector) {
        if (node == null || table == null) {
            return;
        }
        for (IConnection connection : node.getOutgoingConnections()) {
            IMetadataTable related = connection.getMetadataTable();
            if (related == null || related == table
                    || (connector != null && !connector.equals(connection.getConnectorName()))) {
                continue;
            }
            related.getListColumns().clear();
            for (IMetadataColumn column : table.getListColumns()) {
                related.getListColumns().add(column.clone(true));
            }
        }
    }

    /**
     * Why the label cannot be given to the column in the table (not a valid name, or taken by another column, in
     * any case), or null when it can.
     */
    public static String validateNewColumnLabel(IMetadataTable table, IMetadataColumn column, String label) {
        if (!MetadataToolHelper.isValidColumnName(label)) {
            return Messages.getString("TreeMergeViewer.valueCellEditor.invalid", label); //$NON-NLS-1$
        }
        if (table == null) {
            return null;
        }
        for (IMetadataColumn other : table.getListColumns()) {
            if (other == column || other.getLabel() == null) {
                continue;
            }
            if (other.getLabel().equals(label)) {
                return Messages.getString("TreeMergeViewer.valueCellEditor.exsit", label); //$NON-NLS-1$
            }
            if (other.getLabel().equalsIgnoreCase(label)) {
                return Messages.getString("TreeMergeViewer.valueCellEditor.exist.ignorcase", label); //$NON-NLS-1$
            }
        }
        return null;
    }
}
