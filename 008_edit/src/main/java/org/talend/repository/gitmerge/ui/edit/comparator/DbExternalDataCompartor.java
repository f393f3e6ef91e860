/*
 * Builds paired left (local) and right (remote) diff elements for the database map tables of two
 * nodes, one table at a time. For each table it compares the table parameters, then the columns,
 * then the custom condition lists, and each step reports whether it found any difference. The
 * comparisons are always evaluated before being OR-ed into the running flag, so every difference
 * is recorded even after the first one is found. findSameTable pairs a local table with its remote
 * counterpart.
 */
package org.talend.repository.gitmerge.ui.edit.comparator;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.designer.dbmap.external.data.ExternalDbMapEntry;
import org.talend.designer.dbmap.external.data.ExternalDbMapTable;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableColumnDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableColumnPropertyDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableColumnsDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableParamDiffElement;

/**
 * Diff generator for database map tables: tables are matched by name plus alias, columns are
 * paired by list position, custom where conditions feed the filter comparison and custom other
 * conditions feed the group-by comparison.
 */
public class DbExternalDataCompartor extends AbrstractExternalDataCompartor {

	/**
	 * generate external map table changes parameter changes, such as "name/alias/joint type",
	 */
	@Override
	protected boolean generateExternalMapTableParamChanges(
			ExternalMapTableDiffElement leftSchema,
			ExternalMapTableDiffElement rightSchema,
			IExternalMapTable localMapTable, IExternalMapTable remoteMapTable,
			INode localNode, INode remoteNode, int tableType) {
		// Each comparison call is placed first in its "||", so it still runs and builds its diff
		// elements when an earlier comparison has already set this flag.
		boolean isChanged = false;

		// Either table may be null when it exists on one side only. The null checks below then
		// leave that side's values null, so each comparison sees a missing value against a present
		// one.
		ExternalDbMapTable localTable = (ExternalDbMapTable) localMapTable;
		ExternalDbMapTable remoteTable = (ExternalDbMapTable) remoteMapTable;

		String localTableName = null, remoteTableName = null;
		String localAlias = null, remoteAlias = null;
		String localJoinType = null, remoteJoinType = null;

		if (localTable != null) {
			localTableName = localTable.getTableName();
			localAlias = localTable.getAlias();
			localJoinType = localTable.getJoinType();
		}
		if (remoteTable != null) {
			remoteTableName = remoteTable.getTableName();
			remoteAlias = remoteTable.getAlias();
			remoteJoinType = remoteTable.getJoinType();
		}

		// The name is compared for every table type; alias and join type are compared only for
		// input tables.
		isChanged = compareTableParamDiff(leftSchema, rightSchema,
				ExternalMapTableParamDiffElement.ExternalMapTableParameterProperty.NAME, localTableName,
				remoteTableName, localTable, remoteTable, localNode, remoteNode)
				|| isChanged;

		// alias and join type only apply to input tables
		if ((tableType & INPUT_TABLE) > 0) {
			isChanged = compareTableParamDiff(leftSchema, rightSchema,
					ExternalMapTableParamDiffElement.ExternalMapTableParameterProperty.ALIAS, localAlias,
					remoteAlias, localTable, remoteTable, localNode, remoteNode)
					|| isChanged;
			isChanged = compareTableParamDiff(leftSchema, rightSchema,
					ExternalMapTableParamDiffElement.ExternalMapTableParameterProperty.JOIN_TYPE,
					localJoinType, remoteJoinType, localTable, remoteTable,
					localNode, remoteNode)
					|| isChanged;
		}

		return isChanged;
	}

	/**
	 * generate columns changes, columns changes are similar to tTmap columns, just find the
	 * changes which will be checked in the Metadata object.
	 */
	@Override
	protected boolean generateExternalMapTableColumnsChanges(
			ExternalMapTableColumnsDiffElement leftColumns,
			ExternalMapTableColumnsDiffElement rightColumns,
			IExternalMapTable localMapTable, IExternalMapTable remoteMapTable,
			INode localNode, INode remoteNode, int tableType) {
		// Columns are paired by list index, so local entry i is compared with remote entry i. A
		// reordered column therefore shows up as changes at each shifted position, not as a move.
		boolean isChanged = false;

		ExternalDbMapTable localTable = (ExternalDbMapTable) localMapTable;
		ExternalDbMapTable remoteTable = (ExternalDbMapTable) remoteMapTable;

		// i is declared outside the loop so that afterwards it holds the local entry count, or 0
		// when the local list is missing. That is the index where the surplus remote entries
		// start.
		int i = 0;

		ExternalDbMapEntry left_entry = null, right_entry = null;

		if (localTable != null && localTable.getMetadataTableEntries() != null) {

			for (i = 0; i < localTable.getMetadataTableEntries().size(); i++) {

				left_entry = localTable.getMetadataTableEntries().get(i);
				// This reset pairs a local entry with null when the remote list is shorter, so the
				// entry appears as present on the local side only.
				right_entry = null;

				if (remoteTable != null
						&& remoteTable.getMetadataTableEntries() != null
						&& remoteTable.getMetadataTableEntries().size() > i) {
					right_entry = remoteTable.getMetadataTableEntries().get(i);
				}

				isChanged = generateExternalDbMapTableColumnChanges(leftColumns,
						rightColumns, left_entry, right_entry, localNode,
						remoteNode, tableType)
						|| isChanged;
			}
		}

		// Example: with 3 local and 5 remote entries, the first loop covers indices 0 to 2 and
		// leaves i at 3, so this block compares remote entries 3 and 4 against null.
		if (remoteTable != null
				&& remoteTable.getMetadataTableEntries() != null
				&& remoteTable.getMetadataTableEntries().size() > i) {

			left_entry = null;
			// Surplus remote entries always count as a change, so the calls in the loop are made
			// only for the diff elements they build.
			isChanged = true;

			for (; i < remoteTable.getMetadataTableEntries().size(); i++) {

				right_entry = remoteTable.getMetadataTableEntries().get(i);

				generateExternalDbMapTableColumnChanges(leftColumns,
						rightColumns, left_entry, right_entry, localNode,
						remoteNode, tableType);
			}

		}

		return isChanged;
	}

	/**
	 * Builds one linked pair of column elements for a local/remote entry pair, either of which may
	 * be null. It then compares name, expression, operator and join flag, and returns true if any
	 * of them differs.
	 */
	private boolean generateExternalDbMapTableColumnChanges(
			ExternalMapTableColumnsDiffElement leftColumns,
			ExternalMapTableColumnsDiffElement rightColumns,
			ExternalDbMapEntry left_entry, ExternalDbMapEntry right_entry,
			INode localNode, INode remoteNode, int tableType) {

		String left_column_name = null, right_column_name = null;
		String left_exp = null, right_exp = null;
		String left_operator = null, right_operator = null;
		Boolean left_join = null, right_join = null;

		boolean isColumnChanged = false;

		if (left_entry != null) {
			left_column_name = left_entry.getName();
			left_exp = left_entry.getExpression();
			left_operator = ((ExternalDbMapEntry) left_entry).getOperator();
			left_join = ((ExternalDbMapEntry) left_entry).isJoin();
		}
		if (right_entry != null) {
			right_column_name = right_entry.getName();
			right_exp = right_entry.getExpression();
			right_operator = ((ExternalDbMapEntry) right_entry).getOperator();
			right_join = ((ExternalDbMapEntry) right_entry).isJoin();
		}

		// Both column elements are created even when one entry is null, so a missing column
		// appears with a null name opposite the present one.
		ExternalMapTableColumnDiffElement leftColumn = new ExternalMapTableColumnDiffElement(
				leftColumns, left_column_name,
				CompareType.EXTERNAL_MAP_TABLE_COLUMN, left_entry, localNode);

		ExternalMapTableColumnDiffElement rigthColumn = new ExternalMapTableColumnDiffElement(
				rightColumns, right_column_name,
				CompareType.EXTERNAL_MAP_TABLE_COLUMN, right_entry, remoteNode);

		// The two elements are linked as counterparts before the property comparisons attach their
		// children to them.
		ProcessComparator.setupLink(leftColumn, rigthColumn);

		// column name changes
		if (!ProcessComparator.sameStringValue(left_column_name, right_column_name)) {
			isColumnChanged = true;
			leftColumn.setConflictResolved(false, false);
			rigthColumn.setConflictResolved(false, false);
		}

		isColumnChanged = compareColumnPropertyDiff(leftColumn, rigthColumn,
				ExternalMapTableColumnPropertyDiffElement.ExternalMapTableColumnProperty.EXPRESSION, left_exp,
				right_exp, left_entry, right_entry, localNode, remoteNode)
				|| isColumnChanged;

		isColumnChanged = compareColumnPropertyDiff(leftColumn, rigthColumn,
				ExternalMapTableColumnPropertyDiffElement.ExternalMapTableColumnProperty.OPERATOR, left_operator,
				right_operator, left_entry, right_entry, localNode, remoteNode)
				|| isColumnChanged;

		// The join flag is a Boolean, so it stays null for a missing entry instead of defaulting
		// to false.
		isColumnChanged = compareColumnPropertyDiff(leftColumn, rigthColumn,
				ExternalMapTableColumnPropertyDiffElement.ExternalMapTableColumnProperty.JOIN, left_join,
				right_join, left_entry, right_entry, localNode, remoteNode)
				|| isColumnChanged;

		return isColumnChanged;
	}

	/**
	 * generate filter and group by changes from the custom where and other condition entries of both tables.
	 */
	@Override
	protected boolean generateExternalMapTableConditionChanges(
			ExternalMapTableDiffElement leftMapTableDiff,
			ExternalMapTableDiffElement rightMapTableDiff,
			IExternalMapTable localMapTable, IExternalMapTable remoteMapTable,
			INode localNode, INode remoteNode) {

		// Filters and group by each get their own pair of container elements under the table diff
		// elements, tagged with different compare types.
		boolean isChanged = false;

		ExternalDbMapTable localTable = (ExternalDbMapTable) localMapTable;
		ExternalDbMapTable remoteTable = (ExternalDbMapTable) remoteMapTable;

		List<? extends IExternalMapEntry> localFiltersList = null;
		List<? extends IExternalMapEntry> remoteFiltersList = null;
		List<? extends IExternalMapEntry> localGroupByList = null;
		List<? extends IExternalMapEntry> remoteGroupByList = null;

		if (localTable != null) {
			// Custom where conditions feed the filter comparison and custom other conditions feed
			// the group-by comparison. Either list stays null when its table is missing.
			localFiltersList = localTable.getCustomWhereConditionsEntries();
			localGroupByList = localTable.getCustomOtherConditionsEntries();
		}
		if (remoteTable != null) {
			remoteFiltersList = remoteTable.getCustomWhereConditionsEntries();
			remoteGroupByList = remoteTable.getCustomOtherConditionsEntries();
		}

		ExternalMapTableColumnsDiffElement leftTableFiltersDiff = new ExternalMapTableColumnsDiffElement(
				leftMapTableDiff, CompareType.EXTERNAL_MAP_TABLE_FILTERS,
				localNode);
		ExternalMapTableColumnsDiffElement rightTableFilterssDiff = new ExternalMapTableColumnsDiffElement(
				rightMapTableDiff, CompareType.EXTERNAL_MAP_TABLE_FILTERS,
				remoteNode);

		// The inherited helper compares the two entry lists by expression and hangs the results
		// under the given containers; the compare type tells filter entries apart from group-by
		// ones.
		isChanged = generateExternalMapTableColumnsExpressionChanges(
				leftTableFiltersDiff, rightTableFilterssDiff, localFiltersList,
				remoteFiltersList, localNode, remoteNode,
				CompareType.EXTERNAL_MAP_TABLE_FILTERS)
				|| isChanged;

		// Fresh containers keep group-by differences under their own elements, separate from the
		// filter ones; the custom other condition entries are compared here.
		leftTableFiltersDiff = new ExternalMapTableColumnsDiffElement(
				leftMapTableDiff, CompareType.EXTERNAL_MAP_TABLE_GROUPBY,
				localNode);
		rightTableFilterssDiff = new ExternalMapTableColumnsDiffElement(
				rightMapTableDiff, CompareType.EXTERNAL_MAP_TABLE_GROUPBY,
				remoteNode);

		isChanged = generateExternalMapTableColumnsExpressionChanges(
				leftTableFiltersDiff, rightTableFilterssDiff, localGroupByList,
				remoteGroupByList, localNode, remoteNode,
				CompareType.EXTERNAL_MAP_TABLE_GROUPBY)
				|| isChanged;

		return isChanged;
	}

	/**
	 * Any table that is not a database map table yields an empty string instead of null.
	 */
	@Override
	protected String getExtMapTableName(IExternalMapTable table) {
		if (table instanceof ExternalDbMapTable) {
			return ((ExternalDbMapTable) table).getTableName();
		}
		return "";
	}

	/**
	 * Returns the first table in targetList whose name and alias both equal those of source, or
	 * null when the list is null or nothing matches. StringUtils.equals treats two nulls as equal,
	 * so tables with no alias match each other. Example: source "orders" with alias "o" matches a
	 * target "orders"/"o" but not "orders"/"o2".
	 */
	@Override
	protected IExternalMapTable findSameTable(IExternalMapTable source,
			List<? extends IExternalMapTable> targetList) {
		if (targetList != null) {
			for (IExternalMapTable table : targetList) {
				if (StringUtils.equals(getExtMapTableName(source),
						getExtMapTableName(table))
						&& StringUtils.equals(
								((ExternalDbMapTable) source).getAlias(),
								((ExternalDbMapTable) table).getAlias())) {
					return table;
				}
			}
		}
		return null;
	}

}
