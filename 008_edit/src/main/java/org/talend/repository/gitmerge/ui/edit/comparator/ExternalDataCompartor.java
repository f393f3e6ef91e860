/*
 * Builds the left/right diff model for a mapper component's tables during a git merge, comparing
 * the local and remote versions. There are three passes: table-level parameters, column entries
 * paired by position, and the constraint and global-map-key lists. The per-value comparisons are
 * delegated to helpers inherited from the abstract base class, and each pass returns true when any
 * compared value differs. Each `call || isChanged` line keeps the call on the left so that every
 * comparison runs, and so builds its diff elements, even after a change has already been found.
 */
package org.talend.repository.gitmerge.ui.edit.comparator;

import java.util.List;

import org.talend.core.model.process.INode;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.designer.mapper.external.data.ExternalMapperTable;
import org.talend.designer.mapper.external.data.ExternalMapperTableEntry;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableColumnDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableColumnPropertyDiffElement.ExternalMapTableColumnProperty;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableColumnsDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableParamDiffElement.ExternalMapTableParameterProperty;

/**
 * The IExternalMapTable arguments of every override are cast to ExternalMapperTable. A null table
 * passes the cast and is handled as a missing side, but any other implementation would throw
 * ClassCastException.
 */
public class ExternalDataCompartor extends AbrstractExternalDataCompartor {
	
	/**
	 * Reads each table property into a local variable, leaving it null when that side's table is
	 * null, so a table present on only one side is compared value by value against null. The
	 * tableType bit mask then picks which properties are compared; name and size state are
	 * compared for every table type.
	 */
	@Override
	protected boolean generateExternalMapTableParamChanges(ExternalMapTableDiffElement leftSchema, ExternalMapTableDiffElement rightSchema,
			IExternalMapTable localMapTable, IExternalMapTable remoteMapTable, INode localNode,
			INode remoteNode, int tableType) {
		boolean isChanged = false;
		ExternalMapperTable localTable = (ExternalMapperTable)localMapTable;
		ExternalMapperTable remoteTable = (ExternalMapperTable)remoteMapTable;
		
		String localTableName = null;
		String remoteTableName = null;
		String localSizeState = null;
		String remoteSizeState = null;
        String localIsJoinTableOf = null;
		String remoteIsJoinTableOf = null;
		String localExpressionFilter = null;
		String remoteExpressionFilter = null;
		String localColumnNameFilter = null;
		String remoteColumnNameFilter = null;
		String localMatchingMode = null;
		String remoteMatchingMode = null;
		String localLookupMode = null;
		String remoteLookupMode = null;
		String localSchemaID = null;
		String remoteSchemaID = null;
		Boolean localReject = null;
		Boolean remoteReject = null;
		Boolean localRejectInnerJoin = null;
		Boolean remoteRejectInnerJoin = null;
		Boolean localIsErrorRejectTable = null;
		Boolean remoteIsErrorRejectTable = null;
		Boolean localActivateCondensedTool = null;
		Boolean remoteActivateCondensedTool = null;
		Boolean localInnerJoin = null;
		Boolean remoteInnerJoin = null;
		Boolean localPersistent = null;
		Boolean remotePersistent = null;

		if(localTable != null) {
			localTableName = localTable.getName();
			localSizeState = localTable.getSizeState();
			localIsJoinTableOf = localTable.getIsJoinTableOf();
			localExpressionFilter = localTable.getExpressionFilter();
			localColumnNameFilter = localTable.getColumnNameFilter();
			localMatchingMode = localTable.getMatchingMode();
			localLookupMode = localTable.getLookupMode();
			localReject = localTable.isReject();
			localRejectInnerJoin = localTable.isRejectInnerJoin();
			localIsErrorRejectTable = localTable.isErrorRejectTable();
			localActivateCondensedTool = localTable.isActivateCondensedTool();
			localInnerJoin = localTable.isInnerJoin();
			localPersistent = localTable.isPersistent();
			localSchemaID = localTable.getId();
		}
		if(remoteTable != null) {
			remoteTableName = remoteTable.getName();
			remoteSizeState = remoteTable.getSizeState();
			remoteIsJoinTableOf = remoteTable.getIsJoinTableOf();
			remoteExpressionFilter = remoteTable.getExpressionFilter();
			remoteColumnNameFilter = remoteTable.getColumnNameFilter();
			remoteMatchingMode = remoteTable.getMatchingMode();
			remoteLookupMode = remoteTable.getLookupMode();
			remoteReject = remoteTable.isReject();
			remoteRejectInnerJoin = remoteTable.isRejectInnerJoin();
			remoteIsErrorRejectTable = remoteTable.isErrorRejectTable();
			remoteActivateCondensedTool = remoteTable.isActivateCondensedTool();
			remoteInnerJoin = remoteTable.isInnerJoin();
			remotePersistent = remoteTable.isPersistent();
			remoteSchemaID = remoteTable.getId();
		}
		
		// Swapping the operands to `isChanged || compare...` would short-circuit and skip the diff
		// elements for every property after the first change.
		isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.NAME,
				localTableName, remoteTableName, localTable, remoteTable, localNode, remoteNode) || isChanged;
		isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.SIZE_STATE,
				localSizeState, remoteSizeState, localTable, remoteTable, localNode, remoteNode) || isChanged;
		// tableType is a bit mask: properties in this block apply to input and output tables.
		if ((tableType & INPUT_TABLE) > 0 || (tableType & OUTPUT_TABLE) > 0) {
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.EXPRESSION_FILTER,
					localExpressionFilter, remoteExpressionFilter, localTable, remoteTable, localNode, remoteNode) || isChanged;
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.COLUMN_NAME_FILTER,
					localColumnNameFilter, remoteColumnNameFilter, localTable, remoteTable, localNode, remoteNode) || isChanged;
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.MATCHING_MODE,
					localMatchingMode, remoteMatchingMode, localTable, remoteTable, localNode, remoteNode) || isChanged;
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.LOOKUP_MODE,
					localLookupMode, remoteLookupMode, localTable, remoteTable, localNode, remoteNode) || isChanged;
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.ACTIVATE_CONDENSED_TOOL,
					localActivateCondensedTool, remoteActivateCondensedTool, localTable, remoteTable, localNode, remoteNode) || isChanged;
		}
		// Only for input tables.
		if ((tableType & INPUT_TABLE) > 0) {
			// The input and output checks are separate ifs, not else branches, so a tableType with
			// both bits set runs both blocks as well as the shared block above.
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.INNER_JOIN,
					localInnerJoin, remoteInnerJoin, localTable, remoteTable, localNode, remoteNode) || isChanged;
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.PERSISTENT,
					localPersistent, remotePersistent, localTable, remoteTable, localNode, remoteNode) || isChanged;
		}
		// Only for output tables.
		if ((tableType & OUTPUT_TABLE) > 0) {
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.IS_JOIN_TABLE_OF,
					localIsJoinTableOf, remoteIsJoinTableOf, localTable, remoteTable, localNode, remoteNode) || isChanged;
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.IS_REJECT,
					localReject, remoteReject, localTable, remoteTable, localNode, remoteNode) || isChanged;
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.REJECT_INNER_JOIN,
					localRejectInnerJoin, remoteRejectInnerJoin, localTable, remoteTable, localNode, remoteNode) || isChanged;
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.SCHEMA_ID,
					localSchemaID, remoteSchemaID, localTable, remoteTable, localNode, remoteNode) || isChanged;
			isChanged = compareTableParamDiff(leftSchema, rightSchema, ExternalMapTableParameterProperty.IS_ERROR_REJECT_TABLE,
					localIsErrorRejectTable, remoteIsErrorRejectTable, localTable, remoteTable, localNode, remoteNode) || isChanged;
		}
		
		return isChanged;
	}

	/**
	 * Pairs column entries by list index, not by name. For example, with 3 local entries and 5
	 * remote, indices 0 to 2 are compared pairwise and indices 3 and 4 appear as remote-only
	 * entries with a null left side. With 4 local and 2 remote, indices 2 and 3 get a null right
	 * side.
	 */
	@Override
	protected boolean generateExternalMapTableColumnsChanges(ExternalMapTableColumnsDiffElement leftColumns, ExternalMapTableColumnsDiffElement rightColumns,
			IExternalMapTable localMapTable, IExternalMapTable remoteMapTable, INode localNode, INode remoteNode,
			int tableType) {
		boolean isChanged = false;
		ExternalMapperTable localTable = (ExternalMapperTable)localMapTable;
		ExternalMapperTable remoteTable = (ExternalMapperTable)remoteMapTable;
		// Declared outside the loop so that the second loop below resumes at the first index the
		// local list did not cover. If the local table or its entry list is null, i stays 0 and
		// every remote entry is handled as remote-only.
		int i = 0;
		ExternalMapperTableEntry leftDbEntry = null;
		ExternalMapperTableEntry rightDbEntry = null;
		if(localTable != null && localTable.getMetadataTableEntries() != null){
			for (; i < localTable.getMetadataTableEntries().size(); i++) {
				leftDbEntry = (ExternalMapperTableEntry) localTable.getMetadataTableEntries().get(i);
				// Reset on each pass so that, once the remote list is exhausted, the local entry
				// is paired with null instead of the previous remote entry.
				rightDbEntry = null;
				if(remoteTable != null && remoteTable.getMetadataTableEntries() != null && remoteTable.getMetadataTableEntries().size() > i) {
					rightDbEntry = (ExternalMapperTableEntry) remoteTable.getMetadataTableEntries().get(i);
				}
				isChanged = generateExternalMapTableColumnChanges(leftColumns, rightColumns, leftDbEntry, rightDbEntry, localNode, remoteNode, tableType) || isChanged;
			}
		}
		
		// Reached only when the remote list is longer than the local one, or when there are no
		// local entries at all but remote ones exist.
		if(remoteTable != null && remoteTable.getMetadataTableEntries() != null && remoteTable.getMetadataTableEntries().size() > i) {
			//remote table has more entries than the local one
			leftDbEntry = null;
			// Extra remote entries always count as a change, so the results of the calls in the
			// loop below are not needed and are ignored.
			isChanged = true;
			for(;i < remoteTable.getMetadataTableEntries().size(); i++) {
				rightDbEntry = (ExternalMapperTableEntry) remoteTable.getMetadataTableEntries().get(i);
				generateExternalMapTableColumnChanges(leftColumns, rightColumns, leftDbEntry, rightDbEntry, localNode, remoteNode, tableType);
			}
		}
		
		return isChanged;
	}
	
	/**
	 * Builds one column diff element per side, even when an entry is null, in which case the
	 * element has a null name and entry. It then compares the name, type, expression and operator,
	 * plus nullable for input or output tables. Returns true if any of these differ.
	 */
	private boolean generateExternalMapTableColumnChanges(ExternalMapTableColumnsDiffElement leftColumns, ExternalMapTableColumnsDiffElement rightColumns,
			ExternalMapperTableEntry leftDbEntry, ExternalMapperTableEntry rightDbEntry, INode localNode, INode remoteNode, int tableType) {
		String leftName = null;
		String rightName = null;
		String leftExpression = null;
		String rightExpression = null;
		String leftOperator = null;
		String rightOperator = null;
		String leftType = null;
		String rightType = null;
		Boolean leftNullable = null;
		Boolean rightNullable = null;
		
		boolean isColumnChanged = false;
		
		if(leftDbEntry != null){
			leftName = leftDbEntry.getName();
			leftExpression = leftDbEntry.getExpression();
			leftOperator = leftDbEntry.getOperator();
			leftType = leftDbEntry.getType();
			leftNullable = leftDbEntry.isNullable();
		}
		if(rightDbEntry != null){
			rightName = rightDbEntry.getName();
			rightExpression = rightDbEntry.getExpression();
			rightOperator = rightDbEntry.getOperator();
			rightType = rightDbEntry.getType();
			rightNullable = rightDbEntry.isNullable();
		}
		
		ExternalMapTableColumnDiffElement leftColumn = new ExternalMapTableColumnDiffElement(leftColumns,
				leftName, CompareType.EXTERNAL_MAP_TABLE_COLUMN, leftDbEntry, localNode);
		ExternalMapTableColumnDiffElement rigthColumn = new ExternalMapTableColumnDiffElement(rightColumns,
				rightName, CompareType.EXTERNAL_MAP_TABLE_COLUMN, rightDbEntry, remoteNode);
		
		// A name mismatch, including an entry present on only one side, marks both elements as an
		// unresolved conflict. Property comparisons still run afterwards.
		if(!ProcessComparator.sameStringValue(leftName, rightName)) {
			isColumnChanged = true;
			leftColumn.setConflictResolved(false, false);
			rigthColumn.setConflictResolved(false, false);
		}

		// Each property comparison receives both the column elements and the raw entries, so it
		// can attach its own diff to the column pair.
		isColumnChanged = compareColumnPropertyDiff(leftColumn, rigthColumn, ExternalMapTableColumnProperty.TYPE, leftType, rightType, leftDbEntry, rightDbEntry, localNode, remoteNode) || isColumnChanged;
		isColumnChanged = compareColumnPropertyDiff(leftColumn, rigthColumn, ExternalMapTableColumnProperty.EXPRESSION, leftExpression, rightExpression, leftDbEntry, rightDbEntry, localNode, remoteNode) || isColumnChanged;
		isColumnChanged = compareColumnPropertyDiff(leftColumn, rigthColumn, ExternalMapTableColumnProperty.OPERATOR, leftOperator, rightOperator, leftDbEntry, rightDbEntry, localNode, remoteNode) || isColumnChanged;
		// Nullable is compared only for output and input tables; type, expression and operator are
		// always compared.
		if ((tableType & OUTPUT_TABLE) > 0 || (tableType & INPUT_TABLE) > 0) {
			isColumnChanged = compareColumnPropertyDiff(leftColumn, rigthColumn, ExternalMapTableColumnProperty.Nullable, leftNullable, rightNullable, leftDbEntry, rightDbEntry, localNode, remoteNode) || isColumnChanged;
		}
		
		return isColumnChanged;
	}

	/**
	 * Builds two separate pairs of column containers under the table diff elements: one compares the
	 * constraint entries, the other the global map keys.
	 */
	@Override
	protected boolean generateExternalMapTableConditionChanges(ExternalMapTableDiffElement leftMapTableDiff, ExternalMapTableDiffElement rightMapTableDiff,
			 IExternalMapTable localMapTable,  IExternalMapTable remoteMapTable, INode localNode, INode remoteNode) {
		boolean isChanged = false;
		ExternalMapperTable localTable = (ExternalMapperTable)localMapTable;
		ExternalMapperTable remoteTable = (ExternalMapperTable)remoteMapTable;
		
		List<ExternalMapperTableEntry> localConstraintList = null;
		List<ExternalMapperTableEntry> remoteConstraintList = null;
		// The constraint lists stay null for a side whose table is null, and that null is passed
		// on to the expression comparison.
		if(localTable != null) {
			localConstraintList = localTable.getConstraintTableEntries();
		}
		if(remoteTable != null) {
			remoteConstraintList = remoteTable.getConstraintTableEntries();
		}
		//table filter columns
		ExternalMapTableColumnsDiffElement leftTableFiltersDiff = new ExternalMapTableColumnsDiffElement(leftMapTableDiff, CompareType.EXTERNAL_MAP_TABLE_CONSTRAINT, 
				localNode);
		ExternalMapTableColumnsDiffElement rightTableFilterssDiff = new ExternalMapTableColumnsDiffElement(rightMapTableDiff, CompareType.EXTERNAL_MAP_TABLE_CONSTRAINT,
				remoteNode);
		isChanged = generateExternalMapTableColumnsExpressionChanges(leftTableFiltersDiff, rightTableFilterssDiff,
				localConstraintList, remoteConstraintList, localNode, remoteNode, CompareType.EXTERNAL_MAP_TABLE_CONSTRAINT) || isChanged;
		
		//table global map keys
		leftTableFiltersDiff = new ExternalMapTableColumnsDiffElement(leftMapTableDiff, CompareType.EXTERNAL_MAP_TABLE_GLOBAL_MAP_KEYS, 
				localNode);
		// The variables are reassigned to a second, independent pair of containers. The constraint
		// containers built above remain attached to the table diff elements through their
		// constructor parent argument.
		rightTableFilterssDiff = new ExternalMapTableColumnsDiffElement(rightMapTableDiff, CompareType.EXTERNAL_MAP_TABLE_GLOBAL_MAP_KEYS,
				remoteNode);
		// The global map key lists are read the same way as the constraint lists, with null
		// standing in for a missing table.
		isChanged = generateExternalMapTableColumnsExpressionChanges(leftTableFiltersDiff, rightTableFilterssDiff,
				localTable != null ? localTable.getGlobalMapKeysValues() : null, remoteTable != null ? remoteTable.getGlobalMapKeysValues() : null,
				localNode, remoteNode, CompareType.EXTERNAL_MAP_TABLE_GROUPBY) || isChanged;
		// True if either the constraint or the global-map-key comparison reported a difference.
		return isChanged;
	}


}
