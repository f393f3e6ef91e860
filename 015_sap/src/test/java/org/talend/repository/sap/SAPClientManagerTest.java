/*
 * Exercises SAPClientManager against the system that SAPTestSystem configures. Every test first
 * calls init with a connection from SAPTestSystem.connection(), then runs searches, metadata
 * lookups, row reads or function calls on the same manager field and checks what comes back. JUnit
 * Jupiter builds a new instance of the class for each test method, so each test gets its own
 * manager. After each test, close() clears the HANA URL system property and closes the manager
 * only when a connection exists.
 */
package org.talend.repository.sap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.metadata.IMetadataContextModeManager;
import org.talend.core.model.metadata.builder.connection.AdditionalConnectionProperty;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.cwm.helper.TaggedValueHelper;
import org.talend.sap.exception.SAPException;
import org.talend.sap.impl.SAPHanaConnectionFactory;
import org.talend.sap.model.bw.ISAPInfoObjectDetail;
import org.talend.sap.model.table.ISAPTable;
import org.talend.sap.model.table.ISAPTableData;
import org.talend.sap.model.table.ISAPTableFieldMetadata;

class SAPClientManagerTest {

    /**
     * One manager per test method; close() shuts down this same instance, so a test must not swap
     * it for another.
     */
    private final SAPClientManager manager = new SAPClientManager();

    /**
     * Runs after each test even when it failed, which keeps property and connection state from
     * leaking into the next test.
     */
    @AfterEach
    void close() {
        // Cleared unconditionally, so the JDBC URL template set by the advanced data store object
        // test cannot reach later tests, even when that test failed before its end.
        System.clearProperty(SAPHanaConnectionFactory.URL_SETTING);
        // A test whose init threw, such as the wrong-password case, leaves no connection, so close
        // is called only when one was opened.
        if (manager.getConnection() != null) {
            manager.close();
        }
    }

    /**
     * Casts every element to ISAPTable, so it fits only the results of searchTables; any other
     * element type throws ClassCastException. The input order is kept, and the comparisons with
     * List.of rely on it.
     */
    private static List<String> names(List<?> objects) {
        List<String> names = new ArrayList<>();
        for (Object object : objects) {
            names.add(((ISAPTable) object).getName());
        }
        return names;
    }

    /** The job: connect with the connection's parameters, list tables, read their metadata and rows, run a function. */
    @Test
    void listsAndReadsTheTablesAndRunsAFunction() throws Exception {
        manager.init(SAPTestSystem.connection());

        // MA* matches both tables, and the expected list puts MAKT before MARA, so this also
        // checks the order of the search result.
        assertEquals(List.of("MAKT", "MARA"), names(manager.searchTables("MA*", "*"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // The second pattern narrows the hits by something other than the name: * accepts every
        // name, yet only MARA comes back for *General*.
        assertEquals(List.of("MARA"), names(manager.searchTables("*", "*General*"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        List<? extends ISAPTableFieldMetadata> fields = manager.getTableMetadataByName("MARA").getFields(); //$NON-NLS-1$
        // Index 3 is MARA's fourth field, ERSDA. Its type is compared by enum constant name, so
        // renaming the constant would break this check.
        assertEquals("ERSDA", fields.get(3).getName()); //$NON-NLS-1$
        assertEquals("DATE", fields.get(3).getType().name()); //$NON-NLS-1$

        // The table only names MARA and the two columns to read, MATNR then MTART; getString(0)
        // and getString(1) follow that column order.
        MetadataTable table = ConnectionFactory.eINSTANCE.createMetadataTable();
        table.setName("MARA"); //$NON-NLS-1$
        for (String name : new String[] { "MATNR", "MTART" }) { //$NON-NLS-1$ //$NON-NLS-2$
            MetadataColumn column = ConnectionFactory.eINSTANCE.createMetadataColumn();
            column.setName(name);
            table.getColumns().add(column);
        }
        ISAPTableData data = manager.getTableData(table);
        assertEquals(3, data.getRowCount());
        // nextRow has to come before the first getString. It moves to the first of the three rows,
        // whose MATNR is M-01 and MTART is FERT.
        data.nextRow();
        assertEquals("M-01", data.getString(0)); //$NON-NLS-1$
        assertEquals("FERT", data.getString(1)); //$NON-NLS-1$

        // A search term of one space still finds functions, with BAPI_MATERIAL_GETLIST first in
        // the list.
        assertEquals("BAPI_MATERIAL_GETLIST", manager.searchBapi(" ").get(0).getName()); //$NON-NLS-1$ //$NON-NLS-2$
        Document input = DocumentHelper.createDocument();
        // The input document has root input, and each child names an import parameter with its
        // value as text; here MTART is ROH.
        input.addElement("input").addElement("MTART").setText("ROH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Document output = manager.executeFunction("BAPI_MATERIAL_GETLIST", input); //$NON-NLS-1$
        // In the output, scalar exports are child elements with text, such as MATNR = M-02. A
        // table is one element with an item child per row; the single ROH material gives one item.
        assertEquals("M-02", output.getRootElement().elementText("MATNR")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(1, output.getRootElement().element("MATNRLIST").elements("item").size()); //$NON-NLS-1$ //$NON-NLS-2$
        // An unknown function name gives null rather than throwing, so callers have to check the
        // result.
        assertNull(manager.executeFunction("NO_SUCH_FUNCTION", input)); //$NON-NLS-1$
    }

    @Test
    void theLogonTakesAdditionalPropertiesOverTheStandardOnes() throws Exception {
        SAPConnection connection = SAPTestSystem.connection();
        connection.setPassword("wrong"); //$NON-NLS-1$
        // With the wrong standard password, init throws SAPException and leaves no connection,
        // which close() allows for.
        assertThrows(SAPException.class, () -> manager.init(connection));

        // The same connection, still holding the wrong standard password, logs on once
        // jco.client.passwd carries the right one.
        AdditionalConnectionProperty password = ConnectionFactory.eINSTANCE.createAdditionalConnectionProperty();
        password.setPropertyName("jco.client.passwd"); //$NON-NLS-1$
        password.setValue("secret"); //$NON-NLS-1$
        connection.getAdditionalProperties().add(password);
        manager.init(connection);
        assertNotNull(manager.getConnection());
    }

    @Test
    void inContextModeTheValuesComeFromTheContextAndAdditionalOnesLoseTheirQuotes() throws Exception {
        SAPConnection connection = SAPTestSystem.connection();
        connection.setPassword("context.sap_password"); //$NON-NLS-1$
        AdditionalConnectionProperty client = ConnectionFactory.eINSTANCE.createAdditionalConnectionProperty();
        client.setPropertyName("jco.client.client"); //$NON-NLS-1$
        client.setValue("context.sap_client"); //$NON-NLS-1$
        connection.getAdditionalProperties().add(client);
        // Maps the two context references to values and returns any other value as it is, so host,
        // user and the other plain fields pass through unchanged.
        IMetadataContextModeManager context = value -> {
            switch (value) {
            case "context.sap_password": //$NON-NLS-1$
                return "secret"; //$NON-NLS-1$
            case "context.sap_client": //$NON-NLS-1$
                // The resolved client comes back wrapped in double quotes; the logon succeeds only
                // if init removes them before use.
                return "\"100\""; //$NON-NLS-1$
            default:
                return value;
            }
        };
        // The standard client 999 is not the one that works; the logon succeeding shows that the
        // additional jco.client.client, resolving to 100, takes effect instead.
        connection.setClient("999"); //$NON-NLS-1$
        manager.init(connection, context);
        assertNotNull(manager.getConnection());
    }

    @Test
    void bwSearchesGoByObjectType() throws Exception {
        manager.init(SAPTestSystem.connection());
        // With five arguments the first picks the BW object kind. The fourth filters by a
        // kind-specific type: here one InfoCube is STANDARD and none is VIRTUAL.
        assertEquals(1, manager.searchTables("InfoCube", "*", "*", "STANDARD", null).size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertEquals(0, manager.searchTables("InfoCube", "*", "*", "VIRTUAL", null).size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // The fifth argument filters by source system: the one 2LIS* DataSource lies in ECC_100,
        // so ECC* finds it and BW* does not.
        assertEquals(1, manager.searchTables("DataSource", "2LIS*", "*", null, "ECC*").size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertEquals(0, manager.searchTables("DataSource", "2LIS*", "*", null, "BW*").size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // An unknown type name for InfoObject throws IllegalArgumentException instead of giving an
        // empty list.
        assertThrows(IllegalArgumentException.class, () -> manager.searchTables("InfoObject", "*", "*", "NO_TYPE", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Query gives null, not an empty list, so callers must tell the two cases apart.
        assertNull(manager.searchTables("Query", "*", "*", null, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // The detail lookup uses both the name and the source system; with OTHER, the same
        // DataSource is not found and SAPException is thrown.
        SAPBWTable dataSource = ConnectionFactory.eINSTANCE.createSAPBWTable();
        dataSource.setName("2LIS_02_ITM"); //$NON-NLS-1$
        dataSource.setSourceSystemName("ECC_100"); //$NON-NLS-1$
        assertNotNull(manager.getBWTableDetailByName(dataSource, "DataSource")); //$NON-NLS-1$
        dataSource.setSourceSystemName("OTHER"); //$NON-NLS-1$
        assertThrows(SAPException.class, () -> manager.getBWTableDetailByName(dataSource, "DataSource")); //$NON-NLS-1$
    }

    @Test
    void infoObjectsGiveTheMetadataOfTheirInnerTypes() throws Exception {
        manager.init(SAPTestSystem.connection());
        // Takes the first InfoObject hit for 0MATERIAL and casts its detail, because inner-type
        // metadata is asked of ISAPInfoObjectDetail.
        ISAPInfoObjectDetail detail = (ISAPInfoObjectDetail) manager.getBWTableDetail(
                manager.searchTables("InfoObject", "0MATERIAL", "*", null, null).get(0), "InfoObject"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // BASIC gives exactly one field, named after the object; TEXT gives two.
        assertEquals(List.of("0MATERIAL"), fieldNames(manager.getInfoObjectInnerTypeMetadata(detail, "BASIC"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(2, manager.getInfoObjectInnerTypeMetadata(detail, "TEXT").size()); //$NON-NLS-1$
        // no hierarchy: the refused lookup gives null
        assertNull(manager.getInfoObjectInnerTypeMetadata(detail, "HIERARCHY")); //$NON-NLS-1$
        // An unknown inner type gives null, the same as the hierarchy this object lacks.
        assertNull(manager.getInfoObjectInnerTypeMetadata(detail, "OTHER")); //$NON-NLS-1$

        Map<String, List<? extends ISAPTableFieldMetadata>> all = manager.getInfoObjectInnerTypeMetadataAll(detail);
        // The key set is copied to a list, so the order ATTRIBUTE then TEXT is checked too; BASIC
        // and HIERARCHY are absent. ATTRIBUTE has three fields.
        assertEquals(List.of("ATTRIBUTE", "TEXT"), new ArrayList<>(all.keySet())); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(3, all.get("ATTRIBUTE").size()); //$NON-NLS-1$
    }

    /**
     * Counterpart of names for field metadata; keeps the field order.
     */
    private static List<String> fieldNames(List<? extends ISAPTableFieldMetadata> fields) {
        List<String> names = new ArrayList<>();
        for (ISAPTableFieldMetadata field : fields) {
            names.add(field.getName());
        }
        return names;
    }

    @Test
    void advancedDataStoreObjectsComeFromTheSourceTheCategoryAndConnectionName() throws Exception {
        SAPConnection connection = SAPTestSystem.connection();
        manager.init(connection);
        // The category is state held on the manager and read by the later ADSO calls. Under
        // output, the detail reports ORDER_ID as both business name and check table name.
        manager.setCategory("output"); //$NON-NLS-1$
        assertEquals(1, manager.searchAdvancedDataStoreObject("Z*", "Sales*").size()); //$NON-NLS-1$ //$NON-NLS-2$
        List<ISAPTableFieldMetadata> output = manager.getAdvancedDataStoreObjectDetail("ZSALES"); //$NON-NLS-1$
        assertEquals("ORDER_ID", output.get(0).getBusinessName()); //$NON-NLS-1$
        assertEquals("ORDER_ID", output.get(0).getCheckTableName()); //$NON-NLS-1$

        // Under Input, the search still finds one object even though the description pattern
        // matches nothing, and the detail gives three fields.
        manager.setCategory("Input"); //$NON-NLS-1$
        assertEquals(1, manager.searchAdvancedDataStoreObject("Z*", "no description matches").size()); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(3, manager.getAdvancedDataStoreObjectDetail("ZSALES").size()); //$NON-NLS-1$

        // a HANA connection: the database that plays the HANA database holds the objects
        System.setProperty(SAPHanaConnectionFactory.URL_SETTING, "jdbc:h2:mem:{host}_{port};DB_CLOSE_DELAY=-1"); //$NON-NLS-1$
        // Kept open for the whole block while the manager opens its own connection;
        // try-with-resources closes both at the end.
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:hana_30015;DB_CLOSE_DELAY=-1", "sa", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Statement statement = h2.createStatement()) {
            statement.execute("create schema if not exists BW"); //$NON-NLS-1$
            // The primary key on ORDER_ID and the date column DELIVERY give the key flag and the
            // DATE type checked below.
            statement.execute("create table if not exists BW.ZORDERS (ORDER_ID varchar(10) primary key, QUANTITY integer, DELIVERY date)"); //$NON-NLS-1$
            // Tagged values on the connection carry the database settings; HANA_JDBC makes the
            // object calls go to that database.
            TaggedValueHelper.setTaggedValue(connection, "adsoConnectionType", "HANA_JDBC"); //$NON-NLS-1$ //$NON-NLS-2$
            TaggedValueHelper.setTaggedValue(connection, "db.host", "hana"); //$NON-NLS-1$ //$NON-NLS-2$
            TaggedValueHelper.setTaggedValue(connection, "db.port", "30015"); //$NON-NLS-1$ //$NON-NLS-2$
            TaggedValueHelper.setTaggedValue(connection, "db.schema", "BW"); //$NON-NLS-1$ //$NON-NLS-2$
            TaggedValueHelper.setTaggedValue(connection, "db.username", "sa"); //$NON-NLS-1$ //$NON-NLS-2$
            TaggedValueHelper.setTaggedValue(connection, "db.password", ""); //$NON-NLS-1$ //$NON-NLS-2$
            TaggedValueHelper.setTaggedValue(connection, "db.additionalProperties", ""); //$NON-NLS-1$ //$NON-NLS-2$
            // Initialises the same manager again, now with the tagged values in place.
            manager.init(connection, true);
            // A null description pattern is accepted and finds the one ZORD* table.
            assertEquals(1, manager.searchAdvancedDataStoreObject("ZORD*", null).size()); //$NON-NLS-1$
            List<ISAPTableFieldMetadata> fields = manager.getAdvancedDataStoreObjectDetail("ZORDERS"); //$NON-NLS-1$
            // Fields come back in the order of the table's columns.
            assertEquals(List.of("ORDER_ID", "QUANTITY", "DELIVERY"), fieldNames(fields)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            assertTrue(fields.get(0).isKey());
            assertEquals("DATE", fields.get(2).getType().name()); //$NON-NLS-1$
        }
    }

    @Test
    void bwRowsAreReadForTheColumnsOfTheTableUpToTheLimit() throws Exception {
        manager.init(SAPTestSystem.connection());
        SAPBWTable cube = ConnectionFactory.eINSTANCE.createSAPBWTable();
        cube.setName("0SD_C03"); //$NON-NLS-1$
        // The model type tells getTableData which BW kind the name belongs to; only the listed
        // column 0INVCD_QTY is read.
        cube.setModelType("InfoCube"); //$NON-NLS-1$
        MetadataColumn quantity = ConnectionFactory.eINSTANCE.createMetadataColumn();
        quantity.setName("0INVCD_QTY"); //$NON-NLS-1$
        cube.getColumns().add(quantity);
        // The second argument caps the rows read: with 2 the cube gives exactly two, and values
        // come back as strings such as 10.000.
        ISAPTableData rows = manager.getTableData(cube, 2);
        assertEquals(2, rows.getRowCount());
        rows.nextRow();
        assertEquals("10.000", rows.getString(0)); //$NON-NLS-1$

        SAPBWTable texts = ConnectionFactory.eINSTANCE.createSAPBWTable();
        texts.setName("0MATERIAL"); //$NON-NLS-1$
        texts.setModelType("InfoObject"); //$NON-NLS-1$
        // For an InfoObject the inner type picks what to read: TEXT gives one row, and with no
        // inner type the read gives null.
        texts.setInnerIOType("TEXT"); //$NON-NLS-1$
        assertEquals(1, manager.getTableData(texts, 50).getRowCount());
        texts.setInnerIOType(null);
        assertNull(manager.getTableData(texts, 50));
        // getGenericDataAccess gives null for this cube, even though getTableData reads it.
        assertNull(manager.getGenericDataAccess(cube, 10));
    }
}
