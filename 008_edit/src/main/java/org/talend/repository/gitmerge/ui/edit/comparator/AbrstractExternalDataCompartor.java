/*
 * Builds a tree of diff elements for the map data of two component versions.
 * generateExternalDataDiff calls generateTablesDiff once per table kind. That method pairs the
 * tables by name and passes each pair to generateTableDiff. generateTableDiff creates linked table
 * elements, lets the abstract hooks fill in settings, columns and conditions, and keeps the pair
 * only if a hook reports a change or one side is missing. Kept pairs go into a per-kind group,
 * which is attached to the component elements and added to the job diff only when it is not empty.
 * The protected compare helpers serve the hooks: they link each pair of elements and mark it
 * unresolved when sameValue finds the values differ.
 */
package org.talend.repository.gitmerge.ui.edit.comparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.designer.dbmap.external.data.ExternalDbMapData;
import org.talend.designer.mapper.external.data.ExternalMapperData;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableColumnDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableColumnPropertyDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableColumnPropertyDiffElement.ExternalMapTableColumnProperty;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableColumnsDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableParamDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.ExternalMapTableParamDiffElement.ExternalMapTableParameterProperty;
import org.talend.repository.gitmerge.ui.edit.model.element.GenericDiffElement;
import org.talend.repository.gitmerge.ui.edit.model.element.LinkedDiffElement;

/**
 * Compares the map editor data of two versions of a component: its input, output and variable tables. A table
 * pair (matched by findSameTable) is listed when its settings, columns or conditions differ; a table of one side
 * only is listed as an addition or deletion. The table kinds are given to the hooks as a bit mask: 1 for input
 * tables, 2 for output tables, 0 for variable tables.
 */
public abstract class AbrstractExternalDataCompartor {

    protected static final int INPUT_TABLE = 1;

    protected static final int OUTPUT_TABLE = 2;

    /**
     * Because 0 is the fallback branch in getTables, any value other than 1 or 2 also selects the
     * variable tables.
     */
    protected static final int VAR_TABLE = 0;

    /**
     * The three kinds run in a fixed order (input, output, variables), so their groups are added
     * to the component elements in that order.
     */
    public void generateExternalDataDiff(JobDiff guiDiff, LinkedDiffElement leftComponentDiff,
            LinkedDiffElement rightComponentDiff, IExternalData localData, IExternalData remoteData, INode localNode,
            INode remoteNode) {
        generateTablesDiff(guiDiff, leftComponentDiff, rightComponentDiff, CompareType.EXTERNAL_MAP_INPUT_TABLES,
                getTables(localData, INPUT_TABLE), getTables(remoteData, INPUT_TABLE), localNode, remoteNode, INPUT_TABLE);
        generateTablesDiff(guiDiff, leftComponentDiff, rightComponentDiff, CompareType.EXTERNAL_MAP_OUTPUT_TABLES,
                getTables(localData, OUTPUT_TABLE), getTables(remoteData, OUTPUT_TABLE), localNode, remoteNode, OUTPUT_TABLE);
        generateTablesDiff(guiDiff, leftComponentDiff, rightComponentDiff, CompareType.EXTERNAL_MAP_VAR_TABLES,
                getTables(localData, VAR_TABLE), getTables(remoteData, VAR_TABLE), localNode, remoteNode, VAR_TABLE);
    }

    /** The tables of one kind of the map data. */
    protected List<? extends IExternalMapTable> getTables(IExternalData data, int tableType) {
        // Only these two map data types are read; any other type, or null, yields an empty list,
        // so that side counts as having no tables.
        if (data instanceof ExternalMapperData) {
            ExternalMapperData mapperData = (ExternalMapperData) data;
            return tableType == INPUT_TABLE ? mapperData.getInputTables()
                    : tableType == OUTPUT_TABLE ? mapperData.getOutputTables() : mapperData.getVarsTables();
        }
        if (data instanceof ExternalDbMapData) {
            ExternalDbMapData dbMapData = (ExternalDbMapData) data;
            return tableType == INPUT_TABLE ? dbMapData.getInputTables()
                    : tableType == OUTPUT_TABLE ? dbMapData.getOutputTables() : dbMapData.getVarsTables();
        }
        return Collections.emptyList();
    }

    private void generateTablesDiff(JobDiff guiDiff, LinkedDiffElement leftParent, LinkedDiffElement rightParent,
            CompareType tablesType, List<? extends IExternalMapTable> localTables, List<? extends IExternalMapTable> remoteTables,
            INode localNode, INode remoteNode, int tableType) {
        // The group elements start with no parent and are attached to the component elements only
        // at the end, once they have something to show.
        GenericDiffElement leftTables = new GenericDiffElement(null, tablesType);
        GenericDiffElement rightTables = new GenericDiffElement(null, tablesType);
        JobDiff tablesDiff = new JobDiff(leftTables, rightTables);

        // Each matched remote table is taken out of this working copy, so it pairs once at most,
        // and what remains are the remote-only tables. With duplicate names, the first unmatched
        // one is paired. For example, local [A, B] and remote [B, C] give the pairs (A, null), (B,
        // B) and then (null, C).
        List<IExternalMapTable> unmatchedRemote = new ArrayList<IExternalMapTable>(remoteTables);
        for (IExternalMapTable localTable : localTables) {
            IExternalMapTable remoteTable = findSameTable(localTable, unmatchedRemote);
            unmatchedRemote.remove(remoteTable);
            generateTableDiff(tablesDiff, leftTables, rightTables, localTable, remoteTable, localNode, remoteNode, tableType);
        }
        for (IExternalMapTable remoteTable : unmatchedRemote) {
            generateTableDiff(tablesDiff, leftTables, rightTables, null, remoteTable, localNode, remoteNode, tableType);
        }
        // A kind with no changed or one-sided table adds nothing to the tree.
        if (tablesDiff.getChildren().length > 0) {
            leftParent.addChild(leftTables);
            rightParent.addChild(rightTables);
            guiDiff.add(tablesDiff);
        }
    }

    private void generateTableDiff(JobDiff tablesDiff, GenericDiffElement leftTables, GenericDiffElement rightTables,
            IExternalMapTable localTable, IExternalMapTable remoteTable, INode localNode, INode remoteNode, int tableType) {
        // The local table's name is used when there is one; a remote-only table supplies its own
        // name.
        String name = getExtMapTableName(localTable != null ? localTable : remoteTable);
        ExternalMapTableDiffElement leftTable = new ExternalMapTableDiffElement(null, name, CompareType.EXTERNAL_MAP_TABLE,
                localTable, localNode);
        ExternalMapTableDiffElement rightTable = new ExternalMapTableDiffElement(null, name, CompareType.EXTERNAL_MAP_TABLE,
                remoteTable, remoteNode);
        ProcessComparator.setupLink(leftTable, rightTable);

        // Each hook result is placed before "|| changed", so every hook still runs and adds its
        // elements after an earlier hook found a change; "changed ||" would short-circuit and skip
        // them.
        boolean changed = generateExternalMapTableParamChanges(leftTable, rightTable, localTable, remoteTable, localNode,
                remoteNode, tableType);
        ExternalMapTableColumnsDiffElement leftColumns = new ExternalMapTableColumnsDiffElement(leftTable,
                CompareType.EXTERNAL_MAP_TABLE_COLUMNS, localNode);
        ExternalMapTableColumnsDiffElement rightColumns = new ExternalMapTableColumnsDiffElement(rightTable,
                CompareType.EXTERNAL_MAP_TABLE_COLUMNS, remoteNode);
        changed = generateExternalMapTableColumnsChanges(leftColumns, rightColumns, localTable, remoteTable, localNode,
                remoteNode, tableType) || changed;
        changed = generateExternalMapTableConditionChanges(leftTable, rightTable, localTable, remoteTable, localNode,
                remoteNode) || changed;
        // A one-sided table is kept even when the hooks report nothing, for example a remote-only
        // table with no settings.
        if (changed || localTable == null || remoteTable == null) {
            leftTables.addChild(leftTable);
            rightTables.addChild(rightTable);
            JobDiff tableDiff = new JobDiff(leftTable, rightTable);
            // ADDITION marks a table that only the local side has, and DELETION one that only the
            // remote side has; a matched pair keeps its default kind.
            if (remoteTable == null) {
                tableDiff.setKind(Differencer.ADDITION);
            } else if (localTable == null) {
                tableDiff.setKind(Differencer.DELETION);
            }
            tablesDiff.add(tableDiff);
        }
    }

    /** Compares the settings of two tables (either may be null) and adds them under the table elements. */
    protected abstract boolean generateExternalMapTableParamChanges(ExternalMapTableDiffElement leftSchema,
            ExternalMapTableDiffElement rightSchema, IExternalMapTable localMapTable, IExternalMapTable remoteMapTable,
            INode localNode, INode remoteNode, int tableType);

    /** Compares the columns of two tables (either may be null) and adds them under the column lists. */
    protected abstract boolean generateExternalMapTableColumnsChanges(ExternalMapTableColumnsDiffElement leftColumns,
            ExternalMapTableColumnsDiffElement rightColumns, IExternalMapTable localMapTable, IExternalMapTable remoteMapTable,
            INode localNode, INode remoteNode, int tableType);

    /** Compares the conditions of two tables (either may be null) and adds them under the table elements. */
    protected abstract boolean generateExternalMapTableConditionChanges(ExternalMapTableDiffElement leftMapTableDiff,
            ExternalMapTableDiffElement rightMapTableDiff, IExternalMapTable localMapTable, IExternalMapTable remoteMapTable,
            INode localNode, INode remoteNode);

    protected String getExtMapTableName(IExternalMapTable table) {
        return table == null ? null : table.getName();
    }

    /** The table of the list with the same name, or null. */
    protected IExternalMapTable findSameTable(IExternalMapTable source, List<? extends IExternalMapTable> targetList) {
        if (targetList != null) {
            for (IExternalMapTable table : targetList) {
                // StringUtils.equals counts two null names as equal, so an unnamed table matches
                // the first unnamed table in the list.
                if (StringUtils.equals(getExtMapTableName(source), getExtMapTableName(table))) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * Adds one setting of both tables under the table elements; both are marked unresolved when the values differ
     * (null and "" count as the same text, null and false as the same flag).
     */
    protected boolean compareTableParamDiff(ExternalMapTableDiffElement leftSchema, ExternalMapTableDiffElement rightSchema,
            ExternalMapTableParameterProperty property, Object localValue, Object remoteValue, IExternalMapTable localTable,
            IExternalMapTable remoteTable, INode localNode, INode remoteNode) {
        // Both elements are created and linked even when the values agree; only the unresolved
        // mark depends on the comparison, and the return value tells the hook whether this counts
        // as a change.
        ExternalMapTableParamDiffElement left = new ExternalMapTableParamDiffElement(leftSchema, property, localValue, localTable,
                localNode);
        ExternalMapTableParamDiffElement right = new ExternalMapTableParamDiffElement(rightSchema, property, remoteValue,
                remoteTable, remoteNode);
        ProcessComparator.setupLink(left, right);
        if (!sameValue(localValue, remoteValue)) {
            left.setConflictResolved(false);
            right.setConflictResolved(false);
            return true;
        }
        return false;
    }

    /** Adds one property of both entries under the entry elements; both are marked unresolved when they differ. */
    protected boolean compareColumnPropertyDiff(ExternalMapTableColumnDiffElement leftColumn,
            ExternalMapTableColumnDiffElement rightColumn, ExternalMapTableColumnProperty property, Object localValue,
            Object remoteValue, IExternalMapEntry localEntry, IExternalMapEntry remoteEntry, INode localNode, INode remoteNode) {
        // Same pattern as compareTableParamDiff: the elements are always created and linked, and
        // only the mark depends on the values.
        ExternalMapTableColumnPropertyDiffElement left = new ExternalMapTableColumnPropertyDiffElement(leftColumn, property,
                localValue, localEntry, localNode);
        ExternalMapTableColumnPropertyDiffElement right = new ExternalMapTableColumnPropertyDiffElement(rightColumn, property,
                remoteValue, remoteEntry, remoteNode);
        ProcessComparator.setupLink(left, right);
        if (!sameValue(localValue, remoteValue)) {
            left.setConflictResolved(false);
            right.setConflictResolved(false);
            return true;
        }
        return false;
    }

    /**
     * Compares two lists of expression entries (filters, group-by, constraints...), paired by position; an entry of
     * one side only counts as a change.
     */
    protected boolean generateExternalMapTableColumnsExpressionChanges(ExternalMapTableColumnsDiffElement leftColumns,
            ExternalMapTableColumnsDiffElement rightColumns, List<? extends IExternalMapEntry> localEntries,
            List<? extends IExternalMapEntry> remoteEntries, INode localNode, INode remoteNode, CompareType compareType) {
        // A null list counts as empty, and the loop runs to the longer length. For example, 3
        // local and 2 remote entries give three pairs, the last with a null remote entry, which
        // counts as a change.
        int localSize = localEntries == null ? 0 : localEntries.size();
        int remoteSize = remoteEntries == null ? 0 : remoteEntries.size();
        boolean changed = false;
        for (int i = 0; i < Math.max(localSize, remoteSize); i++) {
            IExternalMapEntry localEntry = i < localSize ? localEntries.get(i) : null;
            IExternalMapEntry remoteEntry = i < remoteSize ? remoteEntries.get(i) : null;
            String localName = localEntry == null ? null : localEntry.getName();
            String remoteName = remoteEntry == null ? null : remoteEntry.getName();
            ExternalMapTableColumnDiffElement left = new ExternalMapTableColumnDiffElement(leftColumns, localName,
                    CompareType.EXTERNAL_MAP_TABLE_COLUMN, localEntry, localNode);
            ExternalMapTableColumnDiffElement right = new ExternalMapTableColumnDiffElement(rightColumns, remoteName,
                    CompareType.EXTERNAL_MAP_TABLE_COLUMN, remoteEntry, remoteNode);
            ProcessComparator.setupLink(left, right);
            // A pair is changed when either side is missing or the names differ under
            // sameStringValue.
            if (localEntry == null || remoteEntry == null || !ProcessComparator.sameStringValue(localName, remoteName)) {
                left.setConflictResolved(false, false);
                right.setConflictResolved(false, false);
                changed = true;
            }
            // This call comes before "|| changed", so the expression element is created for every
            // pair; a missing entry contributes a null expression.
            changed = compareColumnPropertyDiff(left, right, ExternalMapTableColumnProperty.EXPRESSION,
                    localEntry == null ? null : localEntry.getExpression(), remoteEntry == null ? null : remoteEntry.getExpression(),
                    localEntry, remoteEntry, localNode, remoteNode) || changed;
        }
        return changed;
    }

    private static boolean sameValue(Object localValue, Object remoteValue) {
        // A Boolean on either side selects the flag comparison, and both sides are then cast to
        // Boolean.
        if (localValue instanceof Boolean || remoteValue instanceof Boolean) {
            return ProcessComparator.sameBooleanValue((Boolean) localValue, (Boolean) remoteValue);
        }
        // Text comparison is used only when each side is null or a String, for example null
        // against "abc".
        if (localValue == null || localValue instanceof String) {
            if (remoteValue == null || remoteValue instanceof String) {
                return ProcessComparator.sameStringValue((String) localValue, (String) remoteValue);
            }
        }
        // Any other mix falls back to ObjectUtils.equals: Integer 5 against Integer 5 is the same,
        // but "5" against Integer 5 is not.
        return ObjectUtils.equals(localValue, remoteValue);
    }
}
