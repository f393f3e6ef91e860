/*
 * Applies one schema diff to a component and records just enough to reverse it. execute chooses a
 * branch by which of the two tables is null: removal, addition, or column replacement. It notes
 * the index of a removed table, the clone it added, or a snapshot of the old columns. undo checks
 * these in the same order, so it is meaningful only after execute. Replacing columns also pushes
 * the new columns onto the node's outgoing link schemas, through
 * MetadataTableUtils.updateRelatedSchema, in both directions.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.metadata;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.INode;
import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.MetadataTableUtils;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.SchemaDiffElement;

/**
 * Gives a local component a schema as the remote one has it (or with the second constructor, as another table has
 * it): a table missing locally is added, a table missing remotely is removed, else the columns are replaced.
 */
public class AcceptNodeSchemaCommand extends AcceptCommand {

    private final INode node;

    /**
     * Null when the component lacks the table; execute then adds a clone of the source table and
     * never sets this field.
     */
    private IMetadataTable localTable;

    private final IMetadataTable sourceTable;

    private IMetadataTable addedTable;

    private List<IMetadataColumn> oldColumns;

    /**
     * Stays -1 unless execute removed a table, which is how undo recognises the removal branch.
     * The table is reinserted at this index so it keeps its place: the second of three tables goes
     * back at index 1.
     */
    private int removedIndex = -1;

    public AcceptNodeSchemaCommand(JobDiff jobDiff) {
        // Both sides of the diff must be SchemaDiffElement instances; the owner of the left
        // element is the node whose metadata list is edited.
        this(jobDiff, ((SchemaDiffElement) jobDiff.getLeft()).getElementOwner(), ((SchemaDiffElement) jobDiff.getLeft())
                .getElement(), ((SchemaDiffElement) jobDiff.getRight()).getElement());
    }

    public AcceptNodeSchemaCommand(JobDiff jobDiff, INode node, IMetadataTable localTable, IMetadataTable originalTable) {
        this.jobDiff = jobDiff;
        this.node = node;
        this.localTable = localTable;
        this.sourceTable = originalTable;
    }

    @Override
    public void execute() {
        if (node != null) {
            // With both tables null no branch runs and undo finds nothing to restore.
            if (sourceTable == null && localTable != null) {
                removedIndex = node.getMetadataList().indexOf(localTable);
                node.getMetadataList().remove(localTable);
            } else if (sourceTable != null && localTable == null) {
                // A deep clone, so later edits to the local table do not reach the source job's
                // table.
                addedTable = sourceTable.clone(true);
                node.getMetadataList().add(addedTable);
            } else if (sourceTable != null) {
                // The snapshot must be taken before the clear below, because the clear empties the
                // very list object undo would otherwise read.
                oldColumns = new ArrayList<IMetadataColumn>(localTable.getListColumns());
                localTable.getListColumns().clear();
                for (IMetadataColumn column : sourceTable.getListColumns()) {
                    localTable.getListColumns().add(column.clone(true));
                }
                // The connector of the table limits which outgoing links get the new columns.
                MetadataTableUtils.updateRelatedSchema(node, localTable, localTable.getAttachedConnector());
            }
        }
        resolved(jobDiff);
    }

    @Override
    public void undo() {
        if (removedIndex >= 0) {
            node.getMetadataList().add(removedIndex, localTable);
        } else if (addedTable != null) {
            node.getMetadataList().remove(addedTable);
        } else if (oldColumns != null) {
            localTable.getListColumns().clear();
            localTable.getListColumns().addAll(oldColumns);
            MetadataTableUtils.updateRelatedSchema(node, localTable, localTable.getAttachedConnector());
        }
        jobDiff.setConflictResolved(false);
        jobDiff.getRootDiff().fireChange();
    }
}
