// Stand-in for the host's table of a tMap as its node holds it: the table's settings, its columns, its
// constraint (filter) entries and its global map keys.
package org.talend.designer.mapper.external.data;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;

public class ExternalMapperTable implements IExternalMapTable, Cloneable {

    private String id;

    private String name;

    private String sizeState;

    private String isJoinTableOf;

    private String expressionFilter;

    private String columnNameFilter;

    private String matchingMode;

    private String lookupMode;

    private boolean reject;

    private boolean rejectInnerJoin;

    private boolean errorRejectTable;

    private boolean activateCondensedTool;

    private boolean innerJoin;

    private boolean persistent;

    private List<ExternalMapperTableEntry> metadataTableEntries = new ArrayList<ExternalMapperTableEntry>();

    private List<ExternalMapperTableEntry> constraintTableEntries = new ArrayList<ExternalMapperTableEntry>();

    private List<ExternalMapperTableEntry> globalMapKeysValues = new ArrayList<ExternalMapperTableEntry>();

    @Override
    public List<? extends IExternalMapEntry> returnTableEntries() {
        return metadataTableEntries;
    }

    public List<ExternalMapperTableEntry> getMetadataTableEntries() {
        return metadataTableEntries;
    }

    public void setMetadataTableEntries(List<ExternalMapperTableEntry> metadataTableEntries) {
        this.metadataTableEntries = metadataTableEntries;
    }

    public List<ExternalMapperTableEntry> getConstraintTableEntries() {
        return constraintTableEntries;
    }

    public void setConstraintTableEntries(List<ExternalMapperTableEntry> constraintTableEntries) {
        this.constraintTableEntries = constraintTableEntries;
    }

    public List<ExternalMapperTableEntry> getGlobalMapKeysValues() {
        return globalMapKeysValues;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSizeState() {
        return sizeState;
    }

    public void setSizeState(String sizeState) {
        this.sizeState = sizeState;
    }

    public String getIsJoinTableOf() {
        return isJoinTableOf;
    }

    public void setIsJoinTableOf(String isJoinTableOf) {
        this.isJoinTableOf = isJoinTableOf;
    }

    public String getExpressionFilter() {
        return expressionFilter;
    }

    public void setExpressionFilter(String expressionFilter) {
        this.expressionFilter = expressionFilter;
    }

    public String getColumnNameFilter() {
        return columnNameFilter;
    }

    public void setColumnNameFilter(String columnNameFilter) {
        this.columnNameFilter = columnNameFilter;
    }

    public String getMatchingMode() {
        return matchingMode;
    }

    public void setMatchingMode(String matchingMode) {
        this.matchingMode = matchingMode;
    }

    public String getLookupMode() {
        return lookupMode;
    }

    public void setLookupMode(String lookupMode) {
        this.lookupMode = lookupMode;
    }

    public boolean isReject() {
        return reject;
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    public boolean isRejectInnerJoin() {
        return rejectInnerJoin;
    }

    public void setRejectInnerJoin(boolean rejectInnerJoin) {
        this.rejectInnerJoin = rejectInnerJoin;
    }

    public boolean isErrorRejectTable() {
        return errorRejectTable;
    }

    public void setErrorRejectTable(boolean errorRejectTable) {
        this.errorRejectTable = errorRejectTable;
    }

    public boolean isActivateCondensedTool() {
        return activateCondensedTool;
    }

    public void setActivateCondensedTool(boolean activateCondensedTool) {
        this.activateCondensedTool = activateCondensedTool;
    }

    public boolean isInnerJoin() {
        return innerJoin;
    }

    public void setInnerJoin(boolean innerJoin) {
        this.innerJoin = innerJoin;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public ExternalMapperTable clone() {
        try {
            ExternalMapperTable copy = (ExternalMapperTable) super.clone();
            copy.metadataTableEntries = new ArrayList<ExternalMapperTableEntry>();
            for (ExternalMapperTableEntry entry : metadataTableEntries) {
                copy.metadataTableEntries.add(entry.clone());
            }
            copy.constraintTableEntries = new ArrayList<ExternalMapperTableEntry>();
            for (ExternalMapperTableEntry entry : constraintTableEntries) {
                copy.constraintTableEntries.add(entry.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
