// Stand-in for the SAP connector library (over SAP JCo, not served): an object of the stand-in SAP system (a table,
// function, BW object, data service or CDS view), read from its file of "key=value" lines (keys may repeat):
// name, description, type, sourceSystem, field=NAME|TYPE|LENGTH|SCALE|KEY|DESCRIPTION|CHECKTABLE|SELECTIONS|TABLE|TABLEFIELD,
// row=V1|V2|... (values in field order), and for InfoObjects attribute=/text=/hierarchy= fields with their
// attributeRow=/textRow=/hierarchyRow= rows; CDS views have parameter= lines, functions import=/export=/table=/
// structure= lines. The nested classes are the views the library hands out for each kind.
package org.talend.sap.impl.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.sap.impl.model.table.SAPTableFieldMetadata;
import org.talend.sap.model.SAPDataSourceType;
import org.talend.sap.model.SAPInfoCubeType;
import org.talend.sap.model.SAPInfoObjectType;
import org.talend.sap.model.SAPInternalType;
import org.talend.sap.model.SAPType;
import org.talend.sap.model.adso.ISAPADSO;
import org.talend.sap.model.adso.ISAPADSOMetadata;
import org.talend.sap.model.bapi.ISAPBapiMetadata;
import org.talend.sap.model.bw.ISAPBWTableField;
import org.talend.sap.model.bw.ISAPDataSource;
import org.talend.sap.model.bw.ISAPDataStoreObject;
import org.talend.sap.model.bw.ISAPInfoCube;
import org.talend.sap.model.bw.ISAPInfoObjectDetail;
import org.talend.sap.model.cds.ISAPCDSViewMetadata;
import org.talend.sap.model.odp.ISAPDataServiceField;
import org.talend.sap.model.odp.ISAPDataServiceMetadata;
import org.talend.sap.model.table.ISAPTableMetadata;

public class SAPObject implements ISAPDataStoreObject, ISAPADSO {

    private final String name;

    private final Map<String, List<String>> entries;

    public SAPObject(String name, Map<String, List<String>> entries) {
        this.name = name;
        this.entries = entries;
    }

    protected SAPObject(SAPObject other) {
        this(other.name, other.entries);
    }

    /** Parses the lines of an object file. */
    public static SAPObject parse(String name, List<String> lines) {
        Map<String, List<String>> entries = new LinkedHashMap<>();
        for (String line : lines) {
            String trimmed = line.trim();
            int eq = trimmed.indexOf('=');
            if (trimmed.isEmpty() || trimmed.startsWith("#") || eq < 0) { //$NON-NLS-1$
                continue;
            }
            entries.computeIfAbsent(trimmed.substring(0, eq).trim(), k -> new ArrayList<>()).add(trimmed.substring(eq + 1).trim());
        }
        return new SAPObject(name, entries);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return value("description"); //$NON-NLS-1$
    }

    /** The first value of the key, or null. */
    public String value(String key) {
        List<String> values = entries.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> values(String key) {
        List<String> values = entries.get(key);
        return values == null ? Collections.emptyList() : values;
    }

    /** The fields of the lines of that key; offsets run over the lengths of the fields before. */
    public List<SAPTableFieldMetadata> fields(String key) {
        List<SAPTableFieldMetadata> fields = new ArrayList<>();
        int offset = 0;
        for (String line : values(key)) {
            SAPTableFieldMetadata field = parseField(line);
            field.setOffset(offset);
            offset += field.getLength();
            fields.add(field);
        }
        return fields;
    }

    /** The rows of the lines of that key, split on '|'. */
    public List<String[]> rows(String key) {
        List<String[]> rows = new ArrayList<>();
        for (String line : values(key)) {
            rows.add(line.split("\\|", -1)); //$NON-NLS-1$
        }
        return rows;
    }

    private static SAPTableFieldMetadata parseField(String line) {
        String[] parts = line.split("\\|", -1); //$NON-NLS-1$
        SAPTableFieldMetadata field = new SAPTableFieldMetadata();
        field.setName(parts[0]);
        field.setBusinessName(parts[0]);
        SAPType type = SAPType.valueOf(part(parts, 1, "CHAR")); //$NON-NLS-1$
        field.setType(type);
        field.setInternalType(internalType(type));
        int length = Integer.parseInt(part(parts, 2, "0")); //$NON-NLS-1$
        field.setLength(length);
        field.setOutputLength(length);
        field.setScale(Integer.parseInt(part(parts, 3, "0"))); //$NON-NLS-1$
        String key = part(parts, 4, ""); //$NON-NLS-1$
        field.setKey("X".equalsIgnoreCase(key) || "key".equalsIgnoreCase(key)); //$NON-NLS-1$ //$NON-NLS-2$
        field.setBusinessDescription(part(parts, 5, null));
        field.setCheckTableName(part(parts, 6, null));
        field.setSelections(part(parts, 7, "")); //$NON-NLS-1$
        field.setTableName(part(parts, 8, null));
        field.setTableFieldName(part(parts, 9, null));
        return field;
    }

    private static String part(String[] parts, int index, String defaultValue) {
        return index < parts.length && !parts[index].isEmpty() ? parts[index] : defaultValue;
    }

    /** The dictionary type the system gives a field of that type. */
    private static SAPInternalType internalType(SAPType type) {
        switch (type) {
        case NUM:
            return SAPInternalType.NUMC;
        case DATE:
            return SAPInternalType.DATS;
        case TIME:
            return SAPInternalType.TIMS;
        case BCD:
        case DECF16:
        case DECF34:
            return SAPInternalType.DEC;
        case INT:
            return SAPInternalType.INT4;
        case INT1:
            return SAPInternalType.INT1;
        case INT2:
            return SAPInternalType.INT2;
        case INT8:
            return SAPInternalType.INT8;
        case FLOAT:
            return SAPInternalType.FLTP;
        case STRING:
            return SAPInternalType.STRG;
        case XSTRING:
            return SAPInternalType.RSTR;
        case BYTE:
            return SAPInternalType.RAW;
        default:
            return SAPInternalType.CHAR;
        }
    }

    /** A table, DataStoreObject, advanced DataStoreObject, CDS view or function with its fields. */
    public static class Metadata extends SAPObject implements ISAPTableMetadata, ISAPADSOMetadata, ISAPCDSViewMetadata,
            ISAPBapiMetadata {

        public Metadata(SAPObject object) {
            super(object);
        }

        @Override
        public List<SAPTableFieldMetadata> getFields() {
            return fields("field"); //$NON-NLS-1$
        }

        @Override
        public List<SAPTableFieldMetadata> getParameters() {
            return fields("parameter"); //$NON-NLS-1$
        }
    }

    /** A data service (content extractor) with its fields. */
    public static class DataService extends SAPObject implements ISAPDataServiceMetadata {

        public DataService(SAPObject object) {
            super(object);
        }

        @Override
        public List<ISAPDataServiceField> getFields() {
            return new ArrayList<ISAPDataServiceField>(fields("field")); //$NON-NLS-1$
        }
    }

    public static class InfoCube extends Metadata implements ISAPInfoCube {

        public InfoCube(SAPObject object) {
            super(object);
        }

        @Override
        public SAPInfoCubeType getType() {
            String type = value("type"); //$NON-NLS-1$
            return type == null ? null : SAPInfoCubeType.valueOf(type);
        }
    }

    public static class DataSource extends Metadata implements ISAPDataSource {

        public DataSource(SAPObject object) {
            super(object);
        }

        @Override
        public SAPDataSourceType getType() {
            String type = value("type"); //$NON-NLS-1$
            return type == null ? null : SAPDataSourceType.valueOf(type);
        }

        @Override
        public String getSourceSystemName() {
            return value("sourceSystem"); //$NON-NLS-1$
        }
    }

    /** An InfoObject: its own field, and its attributes, texts and hierarchy when it has them. */
    public static class InfoObject extends SAPObject implements ISAPInfoObjectDetail {

        public InfoObject(SAPObject object) {
            super(object);
        }

        @Override
        public SAPInfoObjectType getType() {
            String type = value("type"); //$NON-NLS-1$
            return type == null ? null : SAPInfoObjectType.valueOf(type);
        }

        @Override
        public boolean hasAttributes() {
            return !values("attribute").isEmpty(); //$NON-NLS-1$
        }

        @Override
        public boolean hasTexts() {
            return !values("text").isEmpty(); //$NON-NLS-1$
        }

        @Override
        public boolean hasHierarchies() {
            return !values("hierarchy").isEmpty(); //$NON-NLS-1$
        }

        @Override
        public ISAPBWTableField asField() {
            List<SAPTableFieldMetadata> own = fields("field"); //$NON-NLS-1$
            return own.isEmpty() ? null : own.get(0);
        }

        /** The part of the InfoObject a metadata or read request names: "attribute", "text" or "hierarchy". */
        public static class Part {

            public final InfoObject infoObject;

            public final String key;

            Part(InfoObject infoObject, String key) {
                this.infoObject = infoObject;
                this.key = key;
            }
        }

        @Override
        public Object getAttributeDetail() {
            return hasAttributes() ? new Part(this, "attribute") : null; //$NON-NLS-1$
        }

        @Override
        public Object getTextDetail() {
            return hasTexts() ? new Part(this, "text") : null; //$NON-NLS-1$
        }

        @Override
        public Object getHierarchyDetail() {
            return hasHierarchies() ? new Part(this, "hierarchy") : null; //$NON-NLS-1$
        }
    }
}
