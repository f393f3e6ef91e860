// Stand-in for the host's Avro record-structure generator: names a structure per data flow (connection name +
// "Struct"), keeps its schema, and renders every structure as an Avro schema (JSON) when the Avro files are
// generated.
package org.talend.designer.bigdata.avro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.designer.bigdata.common.IRecordStructGenerator;

/**
 * Records each structure by name in request order, with the date columns to keep for Dataset
 * variants; generateAllAvroFiles then renders each as an Avro record schema under name plus
 * ".avsc". Names are the connection's reserved or overridden name, else its name plus "Struct",
 * and a repeated name replaces the earlier table. Dates become int/date when kept or when no keep
 * list exists, else long/timestamp-millis; unknown types become string. initialize() clears all
 * five maps, so earlier structures otherwise stay in the output.
 */
public class AvroRecordStructGenerator implements IRecordStructGenerator {

    private final Map<String, IMetadataTable> structs = new LinkedHashMap<String, IMetadataTable>();

    private final Map<String, List<String>> keptDates = new HashMap<String, List<String>>();

    private final Map<IConnection, String> connectionNames = new HashMap<IConnection, String>();

    private final Set<String> hierarchical = new HashSet<String>();

    private final Map<String, String> avroFiles = new LinkedHashMap<String, String>();

    @Override
    public String generateRecordStruct(IConnection connection) {
        String name = getRecordStructName(connection);
        structs.put(name, connection.getMetadataTable());
        return name;
    }

    @Override
    public String generateRecordStruct(String suggestedName, IMetadataTable metadataTable) {
        String name = getRecordStructName(suggestedName);
        structs.put(name, metadataTable);
        return name;
    }

    /** The structure of a Dataset row: dates other than the ones kept become timestamps. */
    public String generateRecordStructForDataset(IConnection connection, List<String> colsToKeepAsDate, boolean useDbColumns) {
        String name = getRecordStructName(connection) + (useDbColumns ? "DbDataset" : "Dataset"); //$NON-NLS-1$ //$NON-NLS-2$
        structs.put(name, connection.getMetadataTable());
        keptDates.put(name, colsToKeepAsDate);
        return name;
    }

    /** The key/value structure of a hierarchical Avro output. */
    public String generateRecordStructForDatasetWithKeyValueHierarchical(IConnection connection, List<String> colsToKeepAsDate) {
        String name = getRecordStructName(connection) + "KeyValue"; //$NON-NLS-1$
        structs.put(name, connection.getMetadataTable());
        keptDates.put(name, colsToKeepAsDate);
        hierarchical.add(name);
        return name;
    }

    @Override
    public void reserveRecordStructName(IConnection connection, String recordStructName) {
        connectionNames.put(connection, recordStructName);
    }

    @Override
    public void overrideConnectionRecordStructName(IConnection connection, String recordStructName) {
        connectionNames.put(connection, recordStructName);
    }

    @Override
    public String getRecordStructName(IConnection connection) {
        String name = connectionNames.get(connection);
        return name != null ? name : getRecordStructName(connection.getName());
    }

    @Override
    public String getRecordStructName(String suggestedName) {
        return suggestedName + "Struct"; //$NON-NLS-1$
    }

    @Override
    public boolean isHierarchicalRecordStruct(String suggestedName) {
        return hierarchical.contains(suggestedName);
    }

    @Override
    public boolean isByteArrayWrappedInBuffer() {
        return true;
    }

    @Override
    public Iterable<String> getAllGeneratedRecordStructs() {
        return new ArrayList<String>(structs.keySet());
    }

    @Override
    public void initialize() {
        structs.clear();
        keptDates.clear();
        connectionNames.clear();
        hierarchical.clear();
        avroFiles.clear();
    }

    @Override
    public void generateAllAvroFiles() {
        for (Map.Entry<String, IMetadataTable> struct : structs.entrySet()) {
            StringBuilder schema = new StringBuilder("{\"type\":\"record\",\"name\":\"").append(struct.getKey()) //$NON-NLS-1$
                    .append("\",\"fields\":["); //$NON-NLS-1$
            List<String> dates = keptDates.get(struct.getKey());
            String separator = ""; //$NON-NLS-1$
            if (struct.getValue() != null) {
                for (IMetadataColumn column : struct.getValue().getListColumns()) {
                    schema.append(separator).append("{\"name\":\"").append(column.getLabel()).append("\",\"type\":") //$NON-NLS-1$ //$NON-NLS-2$
                            .append(avroType(column, dates)).append('}');
                    separator = ","; //$NON-NLS-1$
                }
            }
            avroFiles.put(struct.getKey() + ".avsc", schema.append("]}").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** The generated Avro schema files, by file name, for the code generator to write beside the job's code. */
    public Map<String, String> getAvroFiles() {
        return avroFiles;
    }

    private static String avroType(IMetadataColumn column, List<String> keptDates) {
        String type = column.getTalendType();
        if ("id_Date".equals(type)) { //$NON-NLS-1$
            return keptDates == null || keptDates.contains(column.getLabel())
                    ? "{\"type\":\"int\",\"logicalType\":\"date\"}" //$NON-NLS-1$
                    : "{\"type\":\"long\",\"logicalType\":\"timestamp-millis\"}"; //$NON-NLS-1$
        }
        if ("id_Integer".equals(type) || "id_Short".equals(type) || "id_Byte".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return "\"int\""; //$NON-NLS-1$
        }
        if ("id_Long".equals(type)) { //$NON-NLS-1$
            return "\"long\""; //$NON-NLS-1$
        }
        if ("id_Double".equals(type) || "id_Float".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
            return "\"double\""; //$NON-NLS-1$
        }
        if ("id_Boolean".equals(type)) { //$NON-NLS-1$
            return "\"boolean\""; //$NON-NLS-1$
        }
        if ("id_byte[]".equals(type)) { //$NON-NLS-1$
            return "\"bytes\""; //$NON-NLS-1$
        }
        return "\"string\""; //$NON-NLS-1$
    }
}
