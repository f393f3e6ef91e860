/*
 * Resolves one column conflict in a job diff by making the local column match the remote one. The
 * left diff element supplies the local table and node, the right one the remote table and column
 * index. execute picks one of three cases: no local column adds a clone of the remote column,
 * building the local table if needed; no remote column removes the local one; both present
 * replaces the local column at its position. It then marks the sub diff resolved and, when
 * fireChange is set, notifies the root diffs of both diffs.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands.metadata;

import org.talend.repository.gitmerge.ui.edit.actions.commands.AcceptCommand;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataTable;
import org.talend.core.model.process.INode;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.MetadataColumnDiffElement;

/**
 * Accept selected column.
 */
public class AcceptSelectedColumnCommand extends AcceptCommand {

    private JobDiff subDiff;

    private MetadataColumnDiffElement leftDiffElement;

    private MetadataColumnDiffElement rightDiffElement;

    private IMetadataColumn remoteColumn;

    private IMetadataColumn localColumn;

    // Accepted column
    private IMetadataColumn acceptedColumn;

    private IMetadataTable localTable;

    private INode localNode;

    /**
     * Position the local column had before removal; indexOf makes it -1 when the column is not in
     * the table.
     */
    private int removedColumnIndex;

    /**
     * Both columns come from the sub diff's elements; a null on either side selects the add or
     * remove case in execute.
     */
    public AcceptSelectedColumnCommand(JobDiff jobDiff, JobDiff subDiff) {
        super();
        this.jobDiff = jobDiff;
        this.subDiff = subDiff;
        this.leftDiffElement = (MetadataColumnDiffElement) subDiff.getLeft();
        this.rightDiffElement = (MetadataColumnDiffElement) subDiff.getRight();

        this.remoteColumn = rightDiffElement.getElement();
        this.localColumn = leftDiffElement.getElement();
    }

    /**
     * Same as the other constructor but with the columns given; originalColumn takes the remote
     * role.
     */
    public AcceptSelectedColumnCommand(JobDiff jobDiff, JobDiff subDiff, IMetadataColumn localColumn,
            IMetadataColumn originalColumn) {
        super();
        this.jobDiff = jobDiff;
        this.subDiff = subDiff;
        this.leftDiffElement = (MetadataColumnDiffElement) subDiff.getLeft();
        this.rightDiffElement = (MetadataColumnDiffElement) subDiff.getRight();

        this.localColumn = localColumn;
        this.remoteColumn = originalColumn;
    }

    @Override
    public void execute() {
        // local left element only
        localTable = leftDiffElement.getElementOwner();
        // In the add case a missing local table is built from the remote table's name and label
        // and added to the left node's metadata list before the column goes in.
        if (localColumn == null) {
            if (localTable == null) {
                IMetadataTable remoteTable = rightDiffElement.getElementOwner();
                localTable = new MetadataTable();
                localTable.setTableName(remoteTable.getTableName());
                localTable.setLabel(remoteTable.getLabel());
                localNode = leftDiffElement.getNode();
                localNode.getMetadataList().add(localTable);
                // Update unique name (parent) so it is no longer considered as fake
                leftDiffElement.getParent().setUniqueName(remoteTable.getTableName());
            }
            // Create a new column in the table
            acceptedColumn = remoteColumn.clone(true);
            int remoteColumnIndex = rightDiffElement.getColumnIndex();
            // Recompute index from right side (limitation)
            localTable.getListColumns().add(findInsertIndex(remoteColumnIndex), acceptedColumn);
            // Update unique name so it is no longer considered as fake
            leftDiffElement.setUniqueName(acceptedColumn.getLabel());
        } else if (remoteColumn == null) {
            // Remove column from table
            removedColumnIndex = localTable.getListColumns().indexOf(localColumn);
            // If the local column is absent, indexOf gave -1 and remove changes nothing.
            localTable.getListColumns().remove(localColumn);
            // Update unique name so it is fake now
            leftDiffElement.setUniqueName(null);
        } else {
            // Replace column in table
            removedColumnIndex = localTable.getListColumns().indexOf(localColumn);
            localTable.getListColumns().remove(localColumn);
            acceptedColumn = remoteColumn.clone(true);
            // Precondition: localColumn must be in localTable, otherwise adding at index -1 throws
            // IndexOutOfBoundsException.
            localTable.getListColumns().add(removedColumnIndex, acceptedColumn);
            // Update unique name so it is no longer considered as fake
            leftDiffElement.setUniqueName(acceptedColumn.getLabel());
        }

        // Set in every branch before the change events, so listeners see the conflict as resolved.
        subDiff.setConflictResolved(true);

        if (fireChange) {
            subDiff.getRootDiff().fireChange();
            jobDiff.getRootDiff().fireChange();
        }
    }

    /**
     * Turns the remote column index into a local one by subtracting the number of null-named
     * sibling elements, which the branches above treat as fake, at a lower column index. Example:
     * remote index 4 with null-named siblings at 1, 3 and 5 gives 4 - 2 = 2. A sibling at exactly
     * the remote index is not counted.
     */
    private int findInsertIndex(int remoteColumnIndex) {
        // Find the number of fake columns that are inserted before us
        int index = remoteColumnIndex;
        LinkedDiffElement[] children = leftDiffElement.getParent().getChildren();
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
