// Stand-in for the host's settings of an ELT map node: its input, output and variable tables, as the stored job
// keeps them.
package org.talend.designer.dbmap.external.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.core.model.utils.ParameterValueUtil;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapData;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTable;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTableEntry;

public class ExternalDbMapData implements IExternalData {

    private List<ExternalDbMapTable> inputTables = new ArrayList<ExternalDbMapTable>();

    private List<ExternalDbMapTable> outputTables = new ArrayList<ExternalDbMapTable>();

    private List<ExternalDbMapTable> varsTables = new ArrayList<ExternalDbMapTable>();

    /** Settings with no tables. */
    public ExternalDbMapData() {
    }

    /** The settings as the stored job keeps them. */
    public ExternalDbMapData(DBMapData data) {
        tables(data.getInputTables(), inputTables);
        tables(data.getVarTables(), varsTables);
        tables(data.getOutputTables(), outputTables);
    }

    private static void tables(List<DBMapperTable> stored, List<ExternalDbMapTable> tables) {
        for (DBMapperTable storedTable : stored) {
            ExternalDbMapTable table = new ExternalDbMapTable();
            table.setName(storedTable.getName());
            table.setTableName(storedTable.getTableName());
            table.setAlias(storedTable.getAlias());
            table.setJoinType(storedTable.getJoinType());
            entries(storedTable.getDBMapperTableEntries(), table.getMetadataTableEntries());
            entries(storedTable.getCustomWhereConditionsEntries(), table.getCustomWhereConditionsEntries());
            tables.add(table);
        }
    }

    private static void entries(List<DBMapperTableEntry> stored, List<ExternalDbMapEntry> entries) {
        for (DBMapperTableEntry storedEntry : stored) {
            ExternalDbMapEntry entry = new ExternalDbMapEntry(storedEntry.getName(), storedEntry.getExpression());
            entry.setOperator(storedEntry.getOperator());
            entry.setJoin(storedEntry.isJoin());
            entries.add(entry);
        }
    }

    public List<ExternalDbMapTable> getInputTables() {
        return inputTables;
    }

    public List<ExternalDbMapTable> getOutputTables() {
        return outputTables;
    }

    public List<ExternalDbMapTable> getVarsTables() {
        return varsTables;
    }

    @Override
    public Map<IExternalMapTable, List<IExternalMapEntry>> getExpressionColumns(String expression, ExternalDataType[] types) {
        Map<IExternalMapTable, List<IExternalMapEntry>> result = new LinkedHashMap<IExternalMapTable, List<IExternalMapEntry>>();
        for (ExternalDataType type : types) {
            List<ExternalDbMapTable> tables = type == ExternalDataType.INPUT ? inputTables
                    : type == ExternalDataType.OUTPUT ? outputTables : varsTables;
            for (ExternalDbMapTable table : tables) {
                List<IExternalMapEntry> entries = new ArrayList<IExternalMapEntry>();
                for (IExternalMapEntry entry : table.returnTableEntries()) {
                    if (expression == null || ParameterValueUtil.valueContains(entry.getExpression(), expression)) {
                        entries.add(entry);
                    }
                }
                if (expression == null || !entries.isEmpty()) {
                    result.put(table, entries);
                }
            }
        }
        return result;
    }

    @Override
    public ExternalDbMapData clone() {
        ExternalDbMapData copy = new ExternalDbMapData();
        for (ExternalDbMapTable table : inputTables) {
            copy.inputTables.add(table.clone());
        }
        for (ExternalDbMapTable table : outputTables) {
            copy.outputTables.add(table.clone());
        }
        for (ExternalDbMapTable table : varsTables) {
            copy.varsTables.add(table.clone());
        }
        return copy;
    }
}
