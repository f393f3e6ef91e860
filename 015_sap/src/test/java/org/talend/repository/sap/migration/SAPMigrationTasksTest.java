/*
 * Runs the SAP migration tasks on items stored in a local project. Before each test the host is
 * started, its workspace root is pointed at a fresh temp folder, and project Sap is created and
 * made current. Tests build connection or job models with the two factories, save them through
 * store, run a task, and check its ExecutionResult and the changed values. Connection items are
 * read back through reloaded, so the checks see what was saved. Most tests also run a task a
 * second time, or on an item without the data it changes, to check the NOTHING_TO_DO or no-alert
 * result.
 */
package org.talend.repository.sap.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.general.Project;
import org.talend.core.model.metadata.builder.connection.AdditionalConnectionProperty;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.cwm.helper.TaggedValueHelper;
import org.talend.designer.core.model.utils.emf.talendfile.ColumnType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.migration.IMigrationTask.ExecutionResult;

import host.Launcher;
import host.Workspace;

/**
 * The six SAP migration tasks, on items stored in a local project as the host runs them.
 */
class SAPMigrationTasksTest {

    /**
     * Short names for the EMF factories that build connection metadata and job models.
     */
    private static final ConnectionFactory CONNECTIONS = ConnectionFactory.eINSTANCE;

    private static final TalendFileFactory JOBS = TalendFileFactory.eINSTANCE;

    /**
     * A new empty folder per test, used as workspace root, so no test sees another's project.
     */
    @TempDir
    Path workspace;

    /**
     * The repository singleton; its user and current project are set again in createProject before
     * each test.
     */
    private final ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

    private Project project;

    @BeforeEach
    void createProject() throws Exception {
        Launcher.start();
        // no user of an earlier logon: new items get none as author
        factory.getRepositoryContext().setUser(null);
        // Set before createProject, so the project is created under this test's folder.
        Workspace.setRoot(workspace.toFile());
        project = new Project("Sap"); //$NON-NLS-1$
        factory.createProject(project);
        // Made the current project, so the items stored later go into it.
        factory.getRepositoryContext().setProject(project);
    }

    /**
     * Gives the item a property with a new id, the label, version 0.1 and a fresh state, then
     * creates it at the project root. reloaded and the schema references find items by that id.
     * The same item is returned, now holding its property.
     */
    private <T extends Item> T store(T item, String label) throws Exception {
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(factory.getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        factory.create(project, item, org.eclipse.core.runtime.Path.EMPTY);
        return item;
    }

    private SAPConnectionItem sapItem(String label, SAPConnection connection) throws Exception {
        SAPConnectionItem item = PropertiesFactory.eINSTANCE.createSAPConnectionItem();
        item.setConnection(connection);
        return store(item, label);
    }

    /**
     * Only the name is set; each test adds just the tagged values, tables or properties its task
     * should see.
     */
    private static SAPConnection connection() {
        SAPConnection connection = CONNECTIONS.createSAPConnection();
        connection.setName("erp"); //$NON-NLS-1$
        return connection;
    }

    /**
     * The label repeats the name. The source type and the pattern are the inputs the date pattern
     * tasks read.
     */
    private static MetadataColumn column(String name, String sourceType, String pattern) {
        MetadataColumn column = CONNECTIONS.createMetadataColumn();
        column.setName(name);
        column.setLabel(name);
        column.setSourceType(sourceType);
        column.setPattern(pattern);
        return column;
    }

    /**
     * Unloading first makes the connection be read again from storage, so the result shows what
     * the task saved, not the object still in memory.
     */
    private SAPConnection reloaded(Item item) throws Exception {
        factory.unloadResources();
        return (SAPConnection) ((SAPConnectionItem) factory.getLastVersion(item.getProperty().getId()).getProperty().getItem())
                .getConnection();
    }

    /** The job: on logon the host runs the registered tasks; the HANA connection type is set where a db host is. */
    @Test
    void logonSetsTheHanaTypeOfConnectionsWithADatabaseHost() throws Exception {
        // A db host and no connection type: this one has to be migrated.
        SAPConnection old = connection();
        TaggedValueHelper.setTaggedValue(old, "db.host", "hana.local"); //$NON-NLS-1$ //$NON-NLS-2$
        SAPConnectionItem needsIt = sapItem("old", old); //$NON-NLS-1$
        SAPConnection jco = connection();
        // Already set to SAP_JCO, a value the logon must keep even though a db host is present.
        TaggedValueHelper.setTaggedValue(jco, "adsoConnectionType", "SAP_JCO"); //$NON-NLS-1$ //$NON-NLS-2$
        TaggedValueHelper.setTaggedValue(jco, "db.host", "hana.local"); //$NON-NLS-1$ //$NON-NLS-2$
        SAPConnectionItem doesNot = sapItem("jco", jco); //$NON-NLS-1$
        // With no current project and nothing loaded, the logon has to open the project and load
        // the items itself.
        factory.getRepositoryContext().setProject(null);
        factory.unloadResources();

        // Logging on to project Sap in this workspace runs the registered migration tasks on the
        // stored items.
        Launcher.logon(workspace.toFile(), "Sap", "tester@local", false); //$NON-NLS-1$ //$NON-NLS-2$

        // Only the connection without a type gets HANA_JDBC; SAP_JCO stays.
        assertEquals("HANA_JDBC", TaggedValueHelper.getValueString("adsoConnectionType", reloaded(needsIt))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("SAP_JCO", TaggedValueHelper.getValueString("adsoConnectionType", reloaded(doesNot))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void theHanaTypeNeedsADatabaseHost() throws Exception {
        SAPConnectionItem item = sapItem("plain", connection()); //$NON-NLS-1$
        // Without a db host, nothing is written and no type appears after reload. A job item is
        // not a connection item and also gives NOTHING_TO_DO.
        assertEquals(ExecutionResult.NOTHING_TO_DO, new SAPADSOConnectionTypeItemMigrationTask().execute(item));
        assertNull(TaggedValueHelper.getValueString("adsoConnectionType", reloaded(item))); //$NON-NLS-1$
        assertEquals(ExecutionResult.NOTHING_TO_DO, new SAPADSOConnectionTypeItemMigrationTask()
                .execute(PropertiesFactory.eINSTANCE.createProcessItem()));
    }

    @Test
    void everyAdvancedDataStoreObjectGetsTheInputCategory() throws Exception {
        SAPConnection connection = connection();
        SAPBWTable adso = CONNECTIONS.createSAPBWTable();
        adso.setName("ZSALES"); //$NON-NLS-1$
        connection.getBWAdvancedDataStoreObjects().add(adso);
        SAPConnectionItem item = sapItem("bw", connection); //$NON-NLS-1$
        // Changing an ADSO gives SUCCESS_WITH_ALERT, and after reload its category is Input.
        assertEquals(ExecutionResult.SUCCESS_WITH_ALERT, new SAPADSOCategoryMigrationTask().execute(item));
        assertEquals("Input", reloaded(item).getBWAdvancedDataStoreObjects().get(0).getCategory()); //$NON-NLS-1$

        // A connection with no ADSO gives NOTHING_TO_DO.
        assertEquals(ExecutionResult.NOTHING_TO_DO, new SAPADSOCategoryMigrationTask().execute(sapItem("none", connection()))); //$NON-NLS-1$
    }

    @Test
    void emptyDatePatternsOfSAPColumnsAreFilled() throws Exception {
        SAPConnection connection = connection();
        SAPFunctionUnit function = CONNECTIONS.createSAPFunctionUnit();
        MetadataTable output = CONNECTIONS.createMetadataTable();
        // A blank pattern on a DATE column counts as empty and becomes "yyyy-MM-dd"; the CHAR
        // column keeps its null pattern.
        output.getColumns().add(column("ERSDA", "DATE", " ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        output.getColumns().add(column("MATNR", "CHAR", null)); //$NON-NLS-1$ //$NON-NLS-2$
        function.getTables().add(output);
        connection.getFuntions().add(function);
        SAPBWTable cube = CONNECTIONS.createSAPBWTable();
        // A TIME column with a pattern keeps it; the one with null becomes "HH:mm:ss".
        cube.getColumns().add(column("TIME", "TIME", "\"HHmm\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        cube.getColumns().add(column("LOADED", "TIME", null)); //$NON-NLS-1$ //$NON-NLS-2$
        connection.getBWInfoCubes().add(cube);
        SAPConnectionItem item = sapItem("dates", connection); //$NON-NLS-1$

        // Columns of function tables and of InfoCubes are both migrated, with no alert.
        assertEquals(ExecutionResult.SUCCESS_NO_ALERT, new SAPDatePatternItemMigrationTask().execute(item));
        SAPConnection saved = reloaded(item);
        assertEquals("\"yyyy-MM-dd\"", saved.getFuntions().get(0).getTables().get(0).getColumns().get(0).getPattern()); //$NON-NLS-1$
        assertNull(saved.getFuntions().get(0).getTables().get(0).getColumns().get(1).getPattern());
        assertEquals("\"HHmm\"", saved.getBWInfoCubes().get(0).getColumns().get(0).getPattern()); //$NON-NLS-1$
        assertEquals("\"HH:mm:ss\"", saved.getBWInfoCubes().get(0).getColumns().get(1).getPattern()); //$NON-NLS-1$

        // The stored last version already holds the patterns, so a second run has nothing to do.
        assertEquals(ExecutionResult.NOTHING_TO_DO,
                new SAPDatePatternItemMigrationTask().execute(factory.getLastVersion(item.getProperty().getId()).getProperty().getItem()));
    }

    /**
     * A null schemaType adds no SCHEMA:SCHEMA_TYPE parameter. The node gets one metadata holding
     * the columns in the given order.
     */
    private static NodeType node(String component, String schemaType, ColumnType... columns) {
        NodeType node = JOBS.createNodeType();
        node.setComponentName(component);
        if (schemaType != null) {
            ElementParameterType param = JOBS.createElementParameterType();
            param.setName("SCHEMA:SCHEMA_TYPE"); //$NON-NLS-1$
            param.setValue(schemaType);
            node.getElementParameter().add(param);
        }
        MetadataType metadata = JOBS.createMetadataType();
        for (ColumnType column : columns) {
            metadata.getColumn().add(column);
        }
        node.getMetadata().add(metadata);
        return node;
    }

    /**
     * Name and source type are the same string, so jobColumn("DATE") gives a DATE column with no
     * pattern.
     */
    private static ColumnType jobColumn(String sourceType) {
        ColumnType column = JOBS.createColumnType();
        column.setName(sourceType);
        column.setSourceType(sourceType);
        return column;
    }

    /**
     * Jobs are stored like connections, with the nodes in argument order, index 0 first.
     */
    private ProcessItem job(String label, NodeType... nodes) throws Exception {
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        ProcessType process = JOBS.createProcessType();
        for (NodeType node : nodes) {
            process.getNode().add(node);
        }
        item.setProcess(process);
        return store(item, label);
    }

    @Test
    void builtInSchemasOfSAPComponentsGetDatePatterns() throws Exception {
        // Three nodes: an SAP input with a built-in schema, an SAP BAPI with a repository schema,
        // and a log node with no schema type. Only the first gets "yyyy-MM-dd"; the other two stay
        // null.
        ProcessItem item = job("dates", node("tSAPTableInput", "BUILT_IN", jobColumn("DATE")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                node("tSAPBapi", "REPOSITORY", jobColumn("DATE")), node("tLogRow", null, jobColumn("DATE"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        assertEquals(ExecutionResult.SUCCESS_NO_ALERT, new SAPDatePatternComponentMigrationTask().execute(item));
        ProcessType process = item.getProcess();
        assertEquals("\"yyyy-MM-dd\"", process.getNode().get(0).getMetadata().get(0).getColumn().get(0).getPattern()); //$NON-NLS-1$
        assertNull(process.getNode().get(1).getMetadata().get(0).getColumn().get(0).getPattern());
        assertNull(process.getNode().get(2).getMetadata().get(0).getColumn().get(0).getPattern());
        // A second run on the same item gives NOTHING_TO_DO.
        assertEquals(ExecutionResult.NOTHING_TO_DO, new SAPDatePatternComponentMigrationTask().execute(item));
    }

    @Test
    void schemaReferencesOfSAPComponentsNameTheFunctionOfTheirTable() throws Exception {
        SAPConnection connection = connection();
        SAPFunctionUnit function = CONNECTIONS.createSAPFunctionUnit();
        function.setLabel("BAPI_MATERIAL_GETLIST"); //$NON-NLS-1$
        MetadataTable table = CONNECTIONS.createMetadataTable();
        table.setLabel("MATNRLIST"); //$NON-NLS-1$
        function.getTables().add(table);
        connection.getFuntions().add(function);
        // The stored connection's id starts every schema reference below; its function
        // BAPI_MATERIAL_GETLIST holds table MATNRLIST.
        String id = sapItem("erp", connection).getProperty().getId(); //$NON-NLS-1$

        NodeType bapi = node("tSAPBapi", null); //$NON-NLS-1$
        ElementParameterType schema = JOBS.createElementParameterType();
        schema.setName("SCHEMA:REPOSITORY_SCHEMA_TYPE"); //$NON-NLS-1$
        // Two-part reference: the connection id, " - ", then the table label.
        schema.setValue(id + " - MATNRLIST"); //$NON-NLS-1$
        bapi.getElementParameter().add(schema);
        NodeType unknownTable = node("tSAPInput", null); //$NON-NLS-1$
        ElementParameterType other = JOBS.createElementParameterType();
        other.setName("SCHEMA:REPOSITORY_SCHEMA_TYPE"); //$NON-NLS-1$
        // Names a table that no function of the connection holds.
        other.setValue(id + " - OTHER"); //$NON-NLS-1$
        unknownTable.getElementParameter().add(other);
        ProcessItem item = job("bapi", bapi, unknownTable); //$NON-NLS-1$

        SAPComponentSchemaIdMigrationTask task = new SAPComponentSchemaIdMigrationTask();
        // The BAPI reference becomes id - function/OUTPUT/table while the unknown one keeps its
        // value; this run reports an alert.
        assertEquals(ExecutionResult.SUCCESS_WITH_ALERT, task.execute(item));
        assertEquals(id + " - BAPI_MATERIAL_GETLIST/OUTPUT/MATNRLIST", schema.getValue()); //$NON-NLS-1$
        assertEquals(id + " - OTHER", other.getValue()); //$NON-NLS-1$
        // already migrated: three parts are left alone
        assertEquals(ExecutionResult.SUCCESS_NO_ALERT, task.execute(item));
    }

    @Test
    void contextReferencesOfAdditionalPropertiesTakeTheDefaultContextValues() throws Exception {
        ContextItem contexts = PropertiesFactory.eINSTANCE.createContextItem();
        // The two groups set sap_lang to DE and FR. Default is the default context, so DE is the
        // value expected below.
        for (String[] group : new String[][] { { "Default", "DE" }, { "Prod", "FR" } }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            ContextType context = JOBS.createContextType();
            context.setName(group[0]);
            ContextParameterType language = JOBS.createContextParameterType();
            language.setName("sap_lang"); //$NON-NLS-1$
            language.setValue(group[1]);
            context.getContextParameter().add(language);
            contexts.getContext().add(context);
        }
        contexts.setDefaultContext("Default"); //$NON-NLS-1$
        // Stored first, so the connection's context id can point to it.
        store(contexts, "sap_context"); //$NON-NLS-1$

        SAPConnection connection = connection();
        connection.setContextMode(true);
        connection.setContextId(contexts.getProperty().getId());
        // One reference resolves, one names a missing parameter, and one value is empty.
        for (String[] property : new String[][] { { "jco.client.lang", "context.sap_lang" }, { "jco.client.trace", "context.missing" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                { "jco.client.cpic_trace", "" } }) { //$NON-NLS-1$ //$NON-NLS-2$
            AdditionalConnectionProperty additional = CONNECTIONS.createAdditionalConnectionProperty();
            additional.setPropertyName(property[0]);
            additional.setValue(property[1]);
            connection.getAdditionalProperties().add(additional);
        }
        SAPConnectionItem item = sapItem("context", connection); //$NON-NLS-1$

        RevertSAPContextModeAdditionalPropMigrationTask task = new RevertSAPContextModeAdditionalPropMigrationTask();
        assertEquals(ExecutionResult.SUCCESS_WITH_ALERT, task.execute(item));
        SAPConnection saved = reloaded(item);
        // Only the resolvable reference is replaced, by its Default value DE; the missing one
        // keeps its text and the empty value stays empty.
        assertEquals("DE", saved.getAdditionalProperties().get(0).getValue()); //$NON-NLS-1$
        assertEquals("context.missing", saved.getAdditionalProperties().get(1).getValue()); //$NON-NLS-1$
        assertEquals("", saved.getAdditionalProperties().get(2).getValue()); //$NON-NLS-1$

        // With context mode switched off on the in-memory connection, the task has nothing to do.
        connection.setContextMode(false);
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(item));
    }
}
