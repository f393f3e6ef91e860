// Stand-in for the host's settings of a tMap as its node holds them: the tables of the stored mapper data, and
// the search of the entries whose expression uses a given column (e.g. "row1.id").
package org.talend.designer.mapper.external.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.core.model.utils.ParameterValueUtil;
import org.talend.designer.mapper.model.emf.mapper.InputTable;
import org.talend.designer.mapper.model.emf.mapper.MapperData;
import org.talend.designer.mapper.model.emf.mapper.MapperTableEntry;
import org.talend.designer.mapper.model.emf.mapper.OutputTable;
import org.talend.designer.mapper.model.emf.mapper.VarTable;

public class ExternalMapperData implements IExternalData {

    private final Map<IExternalMapTable, ExternalDataType> tables = new LinkedHashMap<IExternalMapTable, ExternalDataType>();

    public ExternalMapperData(MapperData data) {
        for (InputTable table : data.getInputTables()) {
            ExternalMapperTable input = table(table.getName(), table.getMapperTableEntries());
            input.setMatchingMode(table.getMatchingMode());
            input.setLookupMode(table.getLookupMode());
            inputTables.add(input);
            tables.put(input, ExternalDataType.INPUT);
        }
        for (VarTable table : data.getVarTables()) {
            ExternalMapperTable var = table(table.getName(), table.getMapperTableEntries());
            varsTables.add(var);
            tables.put(var, ExternalDataType.VAR);
        }
        for (OutputTable table : data.getOutputTables()) {
            ExternalMapperTable output = table(table.getName(), table.getMapperTableEntries());
            output.setReject(table.isReject());
            output.setExpressionFilter(table.getExpressionFilter());
            outputTables.add(output);
            tables.put(output, ExternalDataType.OUTPUT);
        }
    }

    /** Settings with no tables. */
    public ExternalMapperData() {
    }

    private final List<ExternalMapperTable> inputTables = new ArrayList<ExternalMapperTable>();

    private final List<ExternalMapperTable> outputTables = new ArrayList<ExternalMapperTable>();

    private final List<ExternalMapperTable> varsTables = new ArrayList<ExternalMapperTable>();

    private static ExternalMapperTable table(String name, List<MapperTableEntry> storedEntries) {
        ExternalMapperTable table = new ExternalMapperTable();
        table.setName(name);
        for (MapperTableEntry stored : storedEntries) {
            ExternalMapperTableEntry entry = new ExternalMapperTableEntry();
            entry.setName(stored.getName());
            entry.setExpression(stored.getExpression());
            entry.setType(stored.getType());
            entry.setNullable(stored.isNullable());
            table.getMetadataTableEntries().add(entry);
        }
        return table;
    }

    public List<ExternalMapperTable> getInputTables() {
        return inputTables;
    }

    public List<ExternalMapperTable> getOutputTables() {
        return outputTables;
    }

    public List<ExternalMapperTable> getVarsTables() {
        return varsTables;
    }

    /** Adds a table of that kind. */
    public void addTable(ExternalMapperTable table, ExternalDataType type) {
        (type == ExternalDataType.INPUT ? inputTables : type == ExternalDataType.OUTPUT ? outputTables : varsTables).add(table);
        tables.put(table, type);
    }

    @Override
    public ExternalMapperData clone() {
        ExternalMapperData copy = new ExternalMapperData();
        for (Map.Entry<IExternalMapTable, ExternalDataType> table : tables.entrySet()) {
            copy.addTable(((ExternalMapperTable) table.getKey()).clone(), table.getValue());
        }
        return copy;
    }

    @Override
    public Map<IExternalMapTable, List<IExternalMapEntry>> getExpressionColumns(String expression, ExternalDataType[] types) {
        Map<IExternalMapTable, List<IExternalMapEntry>> result = new LinkedHashMap<IExternalMapTable, List<IExternalMapEntry>>();
        for (Map.Entry<IExternalMapTable, ExternalDataType> table : tables.entrySet()) {
            if (!contains(types, table.getValue())) {
                continue;
            }
            List<IExternalMapEntry> entries = new ArrayList<IExternalMapEntry>();
            for (IExternalMapEntry entry : table.getKey().returnTableEntries()) {
                if (expression == null || ParameterValueUtil.valueContains(entry.getExpression(), expression)) {
                    entries.add(entry);
                }
            }
            if (expression == null || !entries.isEmpty()) {
                result.put(table.getKey(), entries);
            }
        }
        return result;
    }

    /** True when an expression of any table uses the name. */
    public boolean useData(String name) {
        return !getExpressionColumns(name, ExternalDataType.values()).isEmpty();
    }

    private static boolean contains(ExternalDataType[] types, ExternalDataType type) {
        for (ExternalDataType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    private static final class Table implements IExternalMapTable {

        private final String name;

        private final List<IExternalMapEntry> entries = new ArrayList<IExternalMapEntry>();

        Table(String name, List<MapperTableEntry> storedEntries) {
            this.name = name;
            for (MapperTableEntry stored : storedEntries) {
                entries.add(new Entry(stored.getName(), stored.getExpression()));
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public List<? extends IExternalMapEntry> returnTableEntries() {
            return entries;
        }
    }

    private static final class Entry implements IExternalMapEntry {

        private final String name;

        private final String expression;

        Entry(String name, String expression) {
            this.name = name;
            this.expression = expression;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getExpression() {
            return expression;
        }
    }
}
