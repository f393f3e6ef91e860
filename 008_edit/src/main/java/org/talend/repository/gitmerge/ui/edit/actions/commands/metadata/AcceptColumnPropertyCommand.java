/*
 * Applies the remote value of one column property to a node's local schema. execute branches on
 * which column is null. If the local column is missing, the remote one is cloned and inserted at a
 * position derived from the remote index, and the node first gets a new metadata table if it has
 * none. If the remote column is missing, the local one is removed. With both present, only the
 * property chosen by propertyKey is copied. Each path updates the unique names of the left diff
 * elements, marks the sub-diff resolved and, when fireChange is set, refreshes both root diffs.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.metadata;

import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataTable;
import org.talend.core.model.process.INode;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ColumnPropertyDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.MetadataColumnDiffElement;

public class AcceptColumnPropertyCommand extends AcceptCommand {

    private JobDiff subDiff;

    /**
     * Column-level element that contains this property cell; its parent is the table-level
     * element.
     */
    private MetadataColumnDiffElement leftDiffParent;

    private ColumnPropertyDiffElement leftDiffElement;

    private ColumnPropertyDiffElement rightDiffElement;

    private IMetadataColumn remoteColumn;

    /**
     * Null when the local side lacks the column; remoteColumn is null when the remote side does.
     */
    private IMetadataColumn localColumn;

    // First Column, add the table.
    private IMetadataTable localTable;

    /**
     * Assigned only when execute has to create the local table.
     */
    private INode localNode;

    /**
     * Selects the attribute that setProperty copies, e.g. 0 is the label, 3 the Talend type and 14
     * the useful-column flag.
     */
    private int propertyKey;

    /**
     * Takes both columns from the diff elements, which must be ColumnPropertyDiffElement instances
     * or the casts fail.
     */
    public AcceptColumnPropertyCommand(JobDiff jobDiff, JobDiff subDiff) {
        this.jobDiff = jobDiff;
        this.subDiff = subDiff;
        leftDiffElement = (ColumnPropertyDiffElement) subDiff.getLeft();
        rightDiffElement = (ColumnPropertyDiffElement) subDiff.getRight();
        leftDiffParent = leftDiffElement.getParent();

        remoteColumn = rightDiffElement.getElement();
        localColumn = leftDiffElement.getElement();
        propertyKey = leftDiffElement.getPropertyKey();
    }

    /**
     * Variant that takes the columns directly; originalColumn plays the remote side.
     */
    public AcceptColumnPropertyCommand(JobDiff jobDiff, JobDiff subDiff, IMetadataColumn localColumn,
            IMetadataColumn originalColumn) {
        this.jobDiff = jobDiff;
        this.subDiff = subDiff;
        leftDiffElement = (ColumnPropertyDiffElement) subDiff.getLeft();
        rightDiffElement = (ColumnPropertyDiffElement) subDiff.getRight();
        leftDiffParent = leftDiffElement.getParent();

        this.localColumn = localColumn;
        this.remoteColumn = originalColumn;
        propertyKey = leftDiffElement.getPropertyKey();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.commands.Command#execute()
     */
    @Override
    public void execute() {
        // Read on each execute; it is null when the node has no local table yet.
        localTable = leftDiffParent.getElementOwner();

        if (localColumn == null && remoteColumn != null) {
            // in left empty, just add all values
            if (localTable == null) { // first one, first column
                // Also should add the one metadata table in node.
                IMetadataTable remoteTable = rightDiffElement.getElementOwner();
                // The new table copies only the remote name and label; the accepted column is
                // added just below.
                localTable = new MetadataTable();
                localTable.setTableName(remoteTable.getTableName());
                localTable.setLabel(remoteTable.getLabel());

                localNode = leftDiffParent.getNode();

                localNode.getMetadataList().add(localTable);

                // Naming the table-level element after the remote table marks the table as present
                // on the left.
                leftDiffParent.getParent().setUniqueName(remoteTable.getTableName());
            }
            // A clone is inserted so that the local table does not share the remote column object.
            IMetadataColumn acceptedColumn = remoteColumn.clone();
            int remoteColumnIndex = rightDiffElement.getColumnIndex();

            localTable.getListColumns().add(findInsertIndex(remoteColumnIndex), acceptedColumn);

            leftDiffParent.setUniqueName(acceptedColumn.getLabel());
            // Adding a whole column resolves the column-level diff as well as this property cell.
            subDiff.getParent().setConflictResolved(true);
        } else if (remoteColumn == null && localColumn != null) {
            // in right empty, just remove all values
            localTable.getListColumns().remove(localColumn);

            // Clearing the column element's name marks the column as absent on the left.
            leftDiffParent.setUniqueName(null);

            // Removing a whole column resolves the column-level diff as well.
            subDiff.getParent().setConflictResolved(true);
        } else if (remoteColumn != null && localColumn != null) {
            // The label is saved so that a change, which only property key 0 can cause, is
            // mirrored in the column element's name.
            String originalLabel = localColumn.getLabel();
            setProperty(localColumn, remoteColumn, propertyKey);
            // update the name of column
            if (!originalLabel.equals(localColumn.getLabel())) {
                leftDiffParent.setUniqueName(remoteColumn.getLabel());
            }
        }

        // Set on every path, including when both columns are null.
        subDiff.setConflictResolved(true);

        if (fireChange) {
            subDiff.getRootDiff().fireChange();
            jobDiff.getRootDiff().fireChange();
        }
    }

    /**
     * Copies exactly one attribute from remote to local; any key outside 0 to 14 changes nothing.
     */
    private void setProperty(IMetadataColumn localColumn, IMetadataColumn remoteColumn, int propertyKey) {
        switch (propertyKey) {
        case 0:
            localColumn.setLabel(remoteColumn.getLabel());
            break;
        case 1:
            localColumn.setOriginalDbColumnName(remoteColumn.getOriginalDbColumnName());
            break;
        case 2:
            localColumn.setKey(remoteColumn.isKey());
            break;
        case 3:
            localColumn.setTalendType(remoteColumn.getTalendType());
            break;
        case 4:
            localColumn.setType(remoteColumn.getType());
            break;
        case 5:
            localColumn.setNullable(remoteColumn.isNullable());
            break;
        case 6:
            localColumn.setPattern(remoteColumn.getPattern());
            break;
        case 7:
            localColumn.setLength(remoteColumn.getLength());
            break;
        case 8:
            localColumn.setOriginalLength(remoteColumn.getOriginalLength());
            break;
        case 9:
            localColumn.setPrecision(remoteColumn.getPrecision());
            break;
        case 10:
            localColumn.setDefault(remoteColumn.getDefault());
            break;
        case 11:
            localColumn.setComment(remoteColumn.getComment());
            break;
        case 12:
            localColumn.setRelatedEntity(remoteColumn.getRelatedEntity());
            break;
        case 13:
            localColumn.setRelationshipType(remoteColumn.getRelationshipType());
            break;
        case 14:
            localColumn.setUsefulColumn(remoteColumn.isUsefulColumn());
            break;

        default:
            break;
        }

    }

    /**
     * Converts the remote column index to a local list index. Each column element with a null name
     * and an index below the remote one is subtracted, because it holds no local column ahead of
     * the insert point. Example: remote index 3 with null-named elements at indexes 1 and 4 gives
     * 3 - 1 = 2. The element for the column being added has the remote index itself, so it is not
     * counted.
     */
    private int findInsertIndex(int remoteColumnIndex) {
        int index = remoteColumnIndex;
        LinkedDiffElement[] children = leftDiffParent.getParent().getChildren();
        int count = 0;
        for (LinkedDiffElement leftChild : children) {
            if (leftChild.getName() == null) {
                int fakeColumnIndex = ((MetadataColumnDiffElement) leftChild).getColumnIndex();
                if (fakeColumnIndex < remoteColumnIndex) {
                    count++;
                }
            }
        }

        return index - count;
    }
}
