// Stand-in for the host's table of an ELT map: a database table under an alias, its join type, columns and
// custom where and other conditions.
package org.talend.designer.dbmap.external.data;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;

public class ExternalDbMapTable implements IExternalMapTable, Cloneable {

    private String name;

    private String tableName;

    private String alias;

    private String joinType;

    private List<ExternalDbMapEntry> metadataTableEntries = new ArrayList<ExternalDbMapEntry>();

    private List<ExternalDbMapEntry> customWhereConditionsEntries = new ArrayList<ExternalDbMapEntry>();

    private List<ExternalDbMapEntry> customOtherConditionsEntries = new ArrayList<ExternalDbMapEntry>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<? extends IExternalMapEntry> returnTableEntries() {
        return metadataTableEntries;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public List<ExternalDbMapEntry> getMetadataTableEntries() {
        return metadataTableEntries;
    }

    public void setMetadataTableEntries(List<ExternalDbMapEntry> metadataTableEntries) {
        this.metadataTableEntries = metadataTableEntries;
    }

    public List<ExternalDbMapEntry> getCustomWhereConditionsEntries() {
        return customWhereConditionsEntries;
    }

    public void setCustomWhereConditionsEntries(List<ExternalDbMapEntry> customWhereConditionsEntries) {
        this.customWhereConditionsEntries = customWhereConditionsEntries;
    }

    public List<ExternalDbMapEntry> getCustomOtherConditionsEntries() {
        return customOtherConditionsEntries;
    }

    @Override
    public ExternalDbMapTable clone() {
        try {
            ExternalDbMapTable copy = (ExternalDbMapTable) super.clone();
            copy.metadataTableEntries = new ArrayList<ExternalDbMapEntry>();
            for (ExternalDbMapEntry entry : metadataTableEntries) {
                copy.metadataTableEntries.add(entry.clone());
            }
            copy.customWhereConditionsEntries = new ArrayList<ExternalDbMapEntry>();
            for (ExternalDbMapEntry entry : customWhereConditionsEntries) {
                copy.customWhereConditionsEntries.add(entry.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
