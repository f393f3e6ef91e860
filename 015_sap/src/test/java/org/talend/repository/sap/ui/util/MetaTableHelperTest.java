/*
 * Exercises MetaTableHelper against the SAP test system, building EMF metadata tables from SAP
 * tables, BW InfoCubes and InfoObjects, ODP content extractors and CDS views. A single
 * SAPClientManager is initialised once before all tests and closed after them; every test reads
 * its metadata through it. Each test builds tables into a fresh test connection and then checks
 * labels, column types, tagged properties and the lookup and removal helpers.
 */
package org.talend.repository.sap.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPTableField;
import org.talend.cwm.helper.TaggedValueHelper;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.SAPConstants;
import org.talend.repository.sap.SAPTestSystem;
import org.talend.sap.model.bw.ISAPInfoObjectDetail;
import org.talend.sap.model.odp.ISAPDataServiceMetadata;
import org.talend.sap.model.table.ISAPTableFieldMetadata;
import org.talend.sap.model.table.ISAPTableMetadata;

class MetaTableHelperTest {

    /**
     * Shared by every test. The connection is opened once in connect and released once in close.
     */
    private static final SAPClientManager MANAGER = new SAPClientManager();

    @BeforeAll
    static void connect() throws Exception {
        MANAGER.init(SAPTestSystem.connection());
    }

    @AfterAll
    static void close() {
        MANAGER.close();
    }

    /**
     * Labels are collected in the order the helper returns the tables, so the assertions also
     * check that order.
     */
    private static List<String> labels(List<? extends MetadataTable> tables) {
        List<String> labels = new ArrayList<>();
        for (MetadataTable table : tables) {
            labels.add(table.getLabel());
        }
        return labels;
    }

    /** The job: an SAP table retrieved into the connection, its fields as typed columns. */
    @Test
    void buildsTheMetadataTableOfAnSAPTable() throws Exception {
        SAPConnection connection = SAPTestSystem.connection();
        ISAPTableMetadata mara = MANAGER.getTableMetadataByName("MARA"); //$NON-NLS-1$
        // Only the connection, the table metadata and its fields are given. The resulting table is
        // not in the connection until addMetadataTable adds it.
        MetadataTable table = MetaTableHelper.setEMFTableFields(connection, null, null, null, null, mara, null, mara.getFields(), null);
        MetaTableHelper.addMetadataTable(connection, table);

        assertEquals(List.of("MARA"), labels(MetaTableHelper.getTables(connection))); //$NON-NLS-1$
        // MARA has five fields in the test system, and each field becomes one column in the same
        // order.
        assertEquals(5, table.getColumns().size());
        // The first field (the client) becomes an SAPTableField marked as key, with its check
        // table T000 listed as a reference table.
        SAPTableField client = (SAPTableField) table.getColumns().get(0);
        assertTrue(client.isKey());
        assertEquals(List.of("T000"), client.getRefTable()); //$NON-NLS-1$
        MetadataColumn created = table.getColumns().get(3);
        // A date field becomes id_Date with a quoted Java date pattern. A decimal field becomes
        // id_BigDecimal and keeps its length (13) and scale (3) but gets no pattern.
        assertEquals("id_Date", created.getTalendType()); //$NON-NLS-1$
        assertEquals("\"yyyy-MM-dd\"", created.getPattern()); //$NON-NLS-1$
        MetadataColumn weight = table.getColumns().get(4);
        assertEquals("id_BigDecimal", weight.getTalendType()); //$NON-NLS-1$
        assertEquals(13, weight.getLength());
        assertEquals(3, weight.getPrecision());
        assertNull(weight.getPattern());
    }

    @Test
    void labelsStayUniqueAndValid() throws Exception {
        ISAPTableMetadata mara = MANAGER.getTableMetadataByName("MARA"); //$NON-NLS-1$
        // The list of existing labels must be mutable, because the helper appends each label it
        // assigns. Since "MARA" is already taken, the new table is labelled "MARA1" and that label
        // is added to the list.
        List<String> existing = new ArrayList<>(List.of("MARA")); //$NON-NLS-1$
        MetadataTable second = MetaTableHelper.setEMFTableFields(mara, existing, mara.getFields());
        assertEquals("MARA1", second.getLabel()); //$NON-NLS-1$
        assertEquals(List.of("MARA", "MARA1"), existing); //$NON-NLS-1$ //$NON-NLS-2$

        // a name that is no valid label: the InfoCube fields start with a digit
        SAPConnection connection = SAPTestSystem.connection();
        // The detail comes back as a plain Object, so its fields are read by reflection through
        // BWTableHelper.invokeMethod.
        Object cube = MANAGER.getBWTableDetail(MANAGER.searchTables("InfoCube", "*", "*", null, null).get(0), "InfoCube"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        @SuppressWarnings("unchecked")
        List<? extends ISAPTableFieldMetadata> fields = (List<? extends ISAPTableFieldMetadata>) BWTableHelper.invokeMethod(cube, "getFields"); //$NON-NLS-1$
        SAPBWTable table = (SAPBWTable) MetaTableHelper.setEMFTableFields(connection, null, "InfoCube", null, null, cube, //$NON-NLS-1$
                new ArrayList<>(), fields, null);
        // The label gets a leading underscore because a label may not start with a digit; the name
        // keeps the SAP spelling. Column labels are prefixed the same way ("_0CALMONTH").
        assertEquals("_0SD_C03", table.getLabel()); //$NON-NLS-1$
        assertEquals("0SD_C03", table.getName()); //$NON-NLS-1$
        assertEquals("STANDARD", table.getTableSearchType()); //$NON-NLS-1$
        assertEquals("_0CALMONTH", table.getColumns().get(0).getLabel()); //$NON-NLS-1$
        assertTrue(table.getColumns().get(0) instanceof org.talend.core.model.metadata.builder.connection.SAPBWTableField);
    }

    @Test
    void aBasicInfoObjectBringsATablePerInnerType() throws Exception {
        SAPConnection connection = SAPTestSystem.connection();
        ISAPInfoObjectDetail detail = (ISAPInfoObjectDetail) MANAGER.getBWTableDetail(
                MANAGER.searchTables("InfoObject", "0MATERIAL", "*", null, null).get(0), "InfoObject"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Map<String, List<? extends ISAPTableFieldMetadata>> all = MANAGER.getInfoObjectInnerTypeMetadataAll(detail);
        // an earlier retrieval of the InfoObject is replaced
        SAPBWTable old = ConnectionFactory.eINSTANCE.createSAPBWTable();
        old.setName("0MATERIAL"); //$NON-NLS-1$
        connection.getBWInfoObjects().add(old);

        // The table is built for the BASIC inner type, but it is given the map of all inner types.
        // After addBWTable, the ATTRIBUTE and TEXT tables are present as well.
        MetadataTable basic = MetaTableHelper.setEMFTableFields(connection, null, "InfoObject", "BASIC", null, detail, //$NON-NLS-1$ //$NON-NLS-2$
                new ArrayList<>(), MANAGER.getInfoObjectInnerTypeMetadata(detail, "BASIC"), all); //$NON-NLS-1$
        BWTableHelper.addBWTable(connection, "InfoObject", "BASIC", (SAPBWTable) basic); //$NON-NLS-1$ //$NON-NLS-2$

        List<String> innerTypes = new ArrayList<>();
        for (SAPBWTable table : connection.getBWInfoObjects()) {
            innerTypes.add(table.getInnerIOType() + ":" + table.getColumns().size()); //$NON-NLS-1$
        }
        // Three tables remain and the planted copy is gone. ATTRIBUTE comes first, then TEXT, then
        // BASIC, with 3, 2 and 1 columns.
        assertEquals(List.of("ATTRIBUTE:3", "TEXT:2", "BASIC:1"), innerTypes); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(1, BWTableHelper.getBWTables(connection, "InfoObject", "BASIC", true).size()); //$NON-NLS-1$ //$NON-NLS-2$
        // The summary counts fields per inner type from the map: 3 attributes, 0 hierarchy fields
        // and 2 texts. The column size is their sum, 3 + 0 + 2 = 5.
        assertEquals("A[3] H[0] T[2]", MetaTableHelper.getRetrievedSchemaDetail("InfoObject", null, all)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(5, MetaTableHelper.calculateColumnSize(all));
        // A null map gives an empty summary. An empty map for an InfoCube gives "0".
        assertEquals("", MetaTableHelper.getRetrievedSchemaDetail("InfoObject", null, null)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("0", MetaTableHelper.getRetrievedSchemaDetail("InfoCube", null, new LinkedHashMap<>())); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void contentExtractorsKeepTheSelectionsOfTheirFields() throws Exception {
        SAPConnection connection = SAPTestSystem.connection();
        ISAPDataServiceMetadata extractor = MANAGER.getODPDataServiceMetadataByName("2LIS_11_VAHDR"); //$NON-NLS-1$
        // This overload builds a new table and marks it as a content extractor through the
        // CONTENT_TYPE additional property.
        MetadataTable table = MetaTableHelper.setEMFDataServiceFields(extractor, new ArrayList<>(), extractor.getFields());
        assertEquals("METADATA_SAP_CONTENT_EXTRACTOR", table.getAdditionalProperties().get("CONTENT_TYPE")); //$NON-NLS-1$ //$NON-NLS-2$
        // Selection capabilities of each field are stored as the strings "true" and "false" in the
        // column's property map, keyed by the SAPConstants ids.
        Map<String, String> document = table.getColumns().get(0).getProperties();
        assertEquals("true", document.get(SAPConstants.ID_COLUMN_IS_MANDATORY_FOR_SELECTION)); //$NON-NLS-1$
        assertEquals("true", document.get(SAPConstants.ID_COLUMN_CAN_BE_USED_FOR_SINGLE_SELECTION)); //$NON-NLS-1$
        Map<String, String> date = table.getColumns().get(1).getProperties();
        assertEquals("false", date.get(SAPConstants.ID_COLUMN_IS_MANDATORY_FOR_SELECTION)); //$NON-NLS-1$
        assertEquals("false", date.get(SAPConstants.ID_COLUMN_CAN_BE_USED_FOR_PATTERN_SELECTION)); //$NON-NLS-1$

        // refreshing an existing extractor replaces its fields
        table.getColumns().remove(2);
        // Given the connection and an existing table, this overload rebuilds that table's columns
        // from the extractor's fields, bringing the count back to 3.
        MetaTableHelper.setEMFDataServiceFields(connection, table, extractor, null, extractor.getFields());
        assertEquals(3, table.getColumns().size());
    }

    @Test
    void cdsViewsArePlainTablesWithTheirParametersAsOwnedElements() throws Exception {
        SAPConnection connection = SAPTestSystem.connection();
        // The view's result columns become the table's columns, and its parameters are attached as
        // owned elements, so the table has 3 columns and 2 owned elements.
        MetadataTable view = MetaTableHelper.setEMFCDSViewMetadata(MANAGER.getCDSViewMetadata("ZC_SALESORDER"), null, //$NON-NLS-1$
                new ArrayList<>());
        MetaTableHelper.addMetadataTable(connection, view);
        // MARA is added with an empty field list; only its presence in the connection matters
        // here.
        MetadataTable mara = MetaTableHelper.setEMFTableFields(MANAGER.getTableMetadataByName("MARA"), new ArrayList<>(), //$NON-NLS-1$
                new ArrayList<ISAPTableFieldMetadata>());
        MetaTableHelper.addMetadataTable(connection, mara);

        assertTrue(MetaTableHelper.isCDSView(view));
        assertEquals(3, view.getColumns().size());
        assertEquals(2, view.getOwnedElement().size());
        // Columns carry SAP details as tagged values. For example, the second column sits at
        // offset 10 and maps to the table field ERDAT.
        assertEquals("10", TaggedValueHelper.getValueString("offset", view.getColumns().get(1))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("ERDAT", TaggedValueHelper.getValueString("tableFieldName", view.getColumns().get(1))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("DATS", TaggedValueHelper.getValueString("internalType", (MetadataColumn) view.getOwnedElement().get(0))); //$NON-NLS-1$ //$NON-NLS-2$

        // getTables lists plain tables and CDS views together. The flagged variant leaves the
        // views out, and getCDSViews returns only the views.
        assertEquals(List.of("MARA", "ZC_SALESORDER"), labels(MetaTableHelper.getTables(connection))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(List.of("MARA"), labels(MetaTableHelper.getTables(connection, true))); //$NON-NLS-1$
        assertEquals(List.of("ZC_SALESORDER"), labels(MetaTableHelper.getCDSViews(connection))); //$NON-NLS-1$

        // a table tagged as a CDS view is no view when it is an SAP table
        TaggedValueHelper.setTaggedValue(mara, "CONTENT_TYPE", "METADATA_SAP_CDS_VIEW"); //$NON-NLS-1$ //$NON-NLS-2$
        // isCDSView does not go by the tag alone: MARA is still treated as an SAP table after
        // being tagged.
        assertFalse(MetaTableHelper.isCDSView(mara));

        // Removal takes a list of tables, and the remaining table is still found afterwards.
        MetaTableHelper.removeMetadataTables(connection, Arrays.asList(view));
        assertEquals(List.of("MARA"), labels(MetaTableHelper.getTables(connection))); //$NON-NLS-1$
    }
}
