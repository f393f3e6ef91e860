// Stand-in for the host's settings of an ELT map node: its input, output and variable tables.
package org.talend.designer.dbmap.external.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.core.model.utils.ParameterValueUtil;

public class ExternalDbMapData implements IExternalData {

    private List<ExternalDbMapTable> inputTables = new ArrayList<ExternalDbMapTable>();

    private List<ExternalDbMapTable> outputTables = new ArrayList<ExternalDbMapTable>();

    private List<ExternalDbMapTable> varsTables = new ArrayList<ExternalDbMapTable>();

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
