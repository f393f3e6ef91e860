package org.talend.repository.datalineage;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ColumnType;
import org.talend.designer.core.model.utils.emf.talendfile.ConnectionType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementValueType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapData;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTable;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapperTableEntry;
import org.talend.designer.dbmap.model.emf.dbmap.DbmapFactory;
import org.talend.designer.mapper.model.emf.mapper.InputTable;
import org.talend.designer.mapper.model.emf.mapper.MapperData;
import org.talend.designer.mapper.model.emf.mapper.MapperFactory;
import org.talend.designer.mapper.model.emf.mapper.MapperTableEntry;
import org.talend.designer.mapper.model.emf.mapper.OutputTable;

import host.Launcher;

/**
 * A local project stored through the host's repository factory: the connection "crm" with the table "customers"
 * (id, name); the job "load_customers" reading it (tFileInputDelimited_1 -row1-> tMap_1 -out1-> tLogRow_1, out1.NAME
 * = row1.name.toUpperCase()); the job "save_customers" writing it (tRowGenerator_1 -row1-> tMap_1 -out1->
 * tFileOutputDelimited_1, out1.name = row1.label); and the job "other" that does not use it but runs load_customers
 * (tRunJob_1). load_customers also takes its file name from the parameter "dir" of the repository context "env" and
 * depends on the routine "strings". The table "orders" (id, amount) of crm is read by the job "sum_orders"
 * (tFileInputDelimited_1 -row1-> tAggregateRow_1 -out1-> tLogRow_1, out1.total = sum(row1.amount)). The table
 * "accounts" (id, name) of crm is read by the ELT job "copy_accounts" (tELTMysqlInput_1 -accounts-> tELTMysqlMap_1
 * -accounts_copy-> tELTMysqlOutput_1, table links, accounts_copy.NAME = UPPER(accounts.name)).
 */
final class LineageProject {

    static ConnectionItem crm;

    static MetadataTable customers;

    static MetadataTable orders;

    static MetadataTable accounts;

    static ProcessItem load;

    static ProcessItem save;

    static ProcessItem other;

    static ContextItem env;

    static RoutineItem strings;

    private LineageProject() {
    }

    static synchronized void open() throws Exception {
        if (crm != null) {
            return;
        }
        File workspace = Files.createTempDirectory("lineage").toFile(); //$NON-NLS-1$
        Launcher.logon(workspace, "Lineage", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

        crm = PropertiesFactory.eINSTANCE.createDatabaseConnectionItem();
        init(crm, "crm"); //$NON-NLS-1$
        Connection connection = ConnectionFactory.eINSTANCE.createDatabaseConnection();
        connection.setLabel("crm"); //$NON-NLS-1$
        customers = ConnectionFactory.eINSTANCE.createMetadataTable();
        customers.setLabel("customers"); //$NON-NLS-1$
        customers.getColumns().add(column("id")); //$NON-NLS-1$
        customers.getColumns().add(column("name")); //$NON-NLS-1$
        connection.getTables().add(customers);
        orders = ConnectionFactory.eINSTANCE.createMetadataTable();
        orders.setLabel("orders"); //$NON-NLS-1$
        orders.getColumns().add(column("id")); //$NON-NLS-1$
        orders.getColumns().add(column("amount")); //$NON-NLS-1$
        connection.getTables().add(orders);
        accounts = ConnectionFactory.eINSTANCE.createMetadataTable();
        accounts.setLabel("accounts"); //$NON-NLS-1$
        accounts.getColumns().add(column("id")); //$NON-NLS-1$
        accounts.getColumns().add(column("name")); //$NON-NLS-1$
        connection.getTables().add(accounts);
        crm.setConnection(connection);
        factory.create(crm, Path.EMPTY);
        String schemaId = crm.getProperty().getId() + " - customers"; //$NON-NLS-1$

        env = PropertiesFactory.eINSTANCE.createContextItem();
        init(env, "env"); //$NON-NLS-1$
        env.getContext().add(context("Default", null)); //$NON-NLS-1$
        env.setDefaultContext("Default"); //$NON-NLS-1$
        factory.create(env, Path.EMPTY);

        strings = PropertiesFactory.eINSTANCE.createRoutineItem();
        init(strings, "strings"); //$NON-NLS-1$
        strings.setName("strings"); //$NON-NLS-1$
        strings.setExtension("java"); //$NON-NLS-1$
        strings.setContent("public class strings {\n}\n".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
        factory.create(strings, Path.EMPTY);

        ProcessType reading = TalendFileFactory.eINSTANCE.createProcessType();
        reading.getContext().add(context("Default", env.getProperty().getId())); //$NON-NLS-1$
        reading.setDefaultContext("Default"); //$NON-NLS-1$
        reading.setParameters(TalendFileFactory.eINSTANCE.createParametersType());
        RoutinesParameterType routine = TalendFileFactory.eINSTANCE.createRoutinesParameterType();
        routine.setId(strings.getProperty().getId());
        routine.setName("strings"); //$NON-NLS-1$
        reading.getParameters().getRoutinesParameter().add(routine);
        NodeType input = node(reading, "tFileInputDelimited", "tFileInputDelimited_1", schema("tFileInputDelimited_1", "id", "name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        input.getElementParameter().add(param("FILENAME", "FILE", "context.dir + \"/customers.csv\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        repository(input, "PROPERTY", "PROPERTY_TYPE", crm.getProperty().getId()); //$NON-NLS-1$ //$NON-NLS-2$
        repository(input, "SCHEMA", "SCHEMA_TYPE", schemaId); //$NON-NLS-1$ //$NON-NLS-2$
        NodeType map = node(reading, "tMap", "tMap_1", schema("out1", "key", "NAME")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        map.setNodeData(mapper("row1", new String[] { "id", "name" }, new String[] { "key", "NAME" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                new String[] { "row1.id", "row1.name.toUpperCase()" })); //$NON-NLS-1$ //$NON-NLS-2$
        node(reading, "tLogRow", "tLogRow_1", schema("tLogRow_1", "key", "NAME")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        link(reading, "tFileInputDelimited_1", "tMap_1", "row1", "tFileInputDelimited_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        link(reading, "tMap_1", "tLogRow_1", "out1", "out1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        load = job("load_customers", reading); //$NON-NLS-1$

        ProcessType writing = TalendFileFactory.eINSTANCE.createProcessType();
        node(writing, "tRowGenerator", "tRowGenerator_1", schema("tRowGenerator_1", "code", "label")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        NodeType map2 = node(writing, "tMap", "tMap_1", schema("out1", "id", "name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        map2.setNodeData(mapper("row1", new String[] { "code", "label" }, new String[] { "id", "name" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                new String[] { "row1.code", "row1.label" })); //$NON-NLS-1$ //$NON-NLS-2$
        NodeType output = node(writing, "tFileOutputDelimited", "tFileOutputDelimited_1", //$NON-NLS-1$ //$NON-NLS-2$
                schema("tFileOutputDelimited_1", "id", "name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        repository(output, "SCHEMA", "SCHEMA_TYPE", schemaId); //$NON-NLS-1$ //$NON-NLS-2$
        link(writing, "tRowGenerator_1", "tMap_1", "row1", "tRowGenerator_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        link(writing, "tMap_1", "tFileOutputDelimited_1", "out1", "out1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        save = job("save_customers", writing); //$NON-NLS-1$

        ProcessType plain = TalendFileFactory.eINSTANCE.createProcessType();
        node(plain, "tRowGenerator", "tRowGenerator_1", schema("tRowGenerator_1", "id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        node(plain, "tLogRow", "tLogRow_1", schema("tLogRow_1", "id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        link(plain, "tRowGenerator_1", "tLogRow_1", "row1", "tRowGenerator_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        NodeType runJob = node(plain, "tRunJob", "tRunJob_1", schema("tRunJob_1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        runJob.getElementParameter().add(param("PROCESS", "PROCESS_TYPE", null)); //$NON-NLS-1$ //$NON-NLS-2$
        runJob.getElementParameter().add(param("PROCESS:PROCESS_TYPE_PROCESS", "TECHNICAL", load.getProperty().getId())); //$NON-NLS-1$ //$NON-NLS-2$
        other = job("other", plain); //$NON-NLS-1$

        ProcessType summing = TalendFileFactory.eINSTANCE.createProcessType();
        NodeType orderInput = node(summing, "tFileInputDelimited", "tFileInputDelimited_1", //$NON-NLS-1$ //$NON-NLS-2$
                schema("tFileInputDelimited_1", "id", "amount")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        repository(orderInput, "SCHEMA", "SCHEMA_TYPE", crm.getProperty().getId() + " - orders"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        NodeType aggregate = node(summing, "tAggregateRow", "tAggregateRow_1", schema("tAggregateRow_1", "total")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        ElementParameterType operations = param("OPERATIONS", "TABLE", null); //$NON-NLS-1$ //$NON-NLS-2$
        for (String[] cell : new String[][] { { "OUTPUT_COLUMN", "total" }, { "FUNCTION", "sum" }, { "INPUT_COLUMN", "amount" } }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            ElementValueType value = TalendFileFactory.eINSTANCE.createElementValueType();
            value.setElementRef(cell[0]);
            value.setValue(cell[1]);
            operations.getElementValue().add(value);
        }
        aggregate.getElementParameter().add(operations);
        node(summing, "tLogRow", "tLogRow_1", schema("tLogRow_1", "total")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        link(summing, "tFileInputDelimited_1", "tAggregateRow_1", "row1", "tFileInputDelimited_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        link(summing, "tAggregateRow_1", "tLogRow_1", "out1", "tAggregateRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        job("sum_orders", summing); //$NON-NLS-1$

        ProcessType elt = TalendFileFactory.eINSTANCE.createProcessType();
        NodeType eltInput = node(elt, "tELTMysqlInput", "tELTMysqlInput_1", schema("tELTMysqlInput_1", "id", "name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        repository(eltInput, "SCHEMA", "SCHEMA_TYPE", crm.getProperty().getId() + " - accounts"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        NodeType eltMap = node(elt, "tELTMysqlMap", "tELTMysqlMap_1", schema("accounts_copy", "key", "NAME")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        DBMapData dbMap = DbmapFactory.eINSTANCE.createDBMapData();
        dbMap.getInputTables().add(dbTable("accounts", new String[] { "id", "name" }, new String[2])); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        dbMap.getOutputTables().add(dbTable("accounts_copy", new String[] { "key", "NAME" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                new String[] { "accounts.id", "UPPER(accounts.name)" })); //$NON-NLS-1$ //$NON-NLS-2$
        eltMap.setNodeData(dbMap);
        node(elt, "tELTMysqlOutput", "tELTMysqlOutput_1", schema("tELTMysqlOutput_1", "key", "NAME")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        link(elt, "tELTMysqlInput_1", "tELTMysqlMap_1", "accounts", "tELTMysqlInput_1").setLineStyle(EConnectionType.TABLE.getId()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        link(elt, "tELTMysqlMap_1", "tELTMysqlOutput_1", "accounts_copy", "accounts_copy").setLineStyle(EConnectionType.TABLE.getId()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        job("copy_accounts", elt); //$NON-NLS-1$
    }

    private static DBMapperTable dbTable(String name, String[] columns, String[] expressions) {
        DBMapperTable table = DbmapFactory.eINSTANCE.createDBMapperTable();
        table.setName(name);
        table.setTableName(name);
        for (int i = 0; i < columns.length; i++) {
            DBMapperTableEntry entry = DbmapFactory.eINSTANCE.createDBMapperTableEntry();
            entry.setName(columns[i]);
            entry.setExpression(expressions[i]);
            table.getDBMapperTableEntries().add(entry);
        }
        return table;
    }

    private static void init(Item item, String label) {
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
    }

    /** The group with the parameter "dir"; in a job, taken from the repository context of that id. */
    private static ContextType context(String name, String repositoryContextId) {
        ContextType context = TalendFileFactory.eINSTANCE.createContextType();
        context.setName(name);
        ContextParameterType dir = TalendFileFactory.eINSTANCE.createContextParameterType();
        dir.setName("dir"); //$NON-NLS-1$
        dir.setType("id_String"); //$NON-NLS-1$
        dir.setValue("/data"); //$NON-NLS-1$
        dir.setRepositoryContextId(repositoryContextId);
        context.getContextParameter().add(dir);
        return context;
    }

    private static ProcessItem job(String label, ProcessType process) throws Exception {
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        init(item, label);
        if (process.getParameters() == null) {
            process.setParameters(TalendFileFactory.eINSTANCE.createParametersType());
        }
        item.setProcess(process);
        ProxyRepositoryFactory.getInstance().create(item, Path.EMPTY);
        return item;
    }

    private static MetadataColumn column(String label) {
        MetadataColumn column = ConnectionFactory.eINSTANCE.createMetadataColumn();
        column.setLabel(label);
        column.setTalendType("id_String"); //$NON-NLS-1$
        return column;
    }

    private static MetadataType schema(String name, String... columns) {
        MetadataType metadata = TalendFileFactory.eINSTANCE.createMetadataType();
        metadata.setName(name);
        metadata.setConnector("FLOW"); //$NON-NLS-1$
        for (String label : columns) {
            ColumnType column = TalendFileFactory.eINSTANCE.createColumnType();
            column.setName(label);
            column.setType("id_String"); //$NON-NLS-1$
            metadata.getColumn().add(column);
        }
        return metadata;
    }

    private static NodeType node(ProcessType process, String component, String uniqueName, MetadataType metadata) {
        NodeType node = TalendFileFactory.eINSTANCE.createNodeType();
        node.setComponentName(component);
        node.getElementParameter().add(param("UNIQUE_NAME", "TEXT", uniqueName)); //$NON-NLS-1$ //$NON-NLS-2$
        node.getMetadata().add(metadata);
        process.getNode().add(node);
        return node;
    }

    /** The parameter PREFIX of that field type, set to the repository value (e.g. PROPERTY:REPOSITORY_PROPERTY_TYPE). */
    private static void repository(NodeType node, String prefix, String fieldType, String value) {
        node.getElementParameter().add(param(prefix, fieldType, null));
        node.getElementParameter().add(param(prefix + ":" + fieldType, "TECHNICAL", "REPOSITORY")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        node.getElementParameter().add(param(prefix + ":REPOSITORY_" + fieldType, "TECHNICAL", value)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static ElementParameterType param(String name, String field, String value) {
        ElementParameterType param = TalendFileFactory.eINSTANCE.createElementParameterType();
        param.setName(name);
        param.setField(field);
        param.setValue(value);
        return param;
    }

    private static ConnectionType link(ProcessType process, String source, String target, String name, String metaname) {
        ConnectionType link = TalendFileFactory.eINSTANCE.createConnectionType();
        link.setSource(source);
        link.setTarget(target);
        link.setLabel(name);
        link.setMetaname(metaname);
        link.setConnectorName("FLOW"); //$NON-NLS-1$
        link.setLineStyle(0);
        link.getElementParameter().add(param("UNIQUE_NAME", "TEXT", name)); //$NON-NLS-1$ //$NON-NLS-2$
        process.getConnection().add(link);
        return link;
    }

    private static MapperData mapper(String input, String[] inputColumns, String[] outputColumns, String[] expressions) {
        MapperData data = MapperFactory.eINSTANCE.createMapperData();
        InputTable in = MapperFactory.eINSTANCE.createInputTable();
        in.setName(input);
        for (String column : inputColumns) {
            in.getMapperTableEntries().add(entry(column, null));
        }
        data.getInputTables().add(in);
        OutputTable out = MapperFactory.eINSTANCE.createOutputTable();
        out.setName("out1"); //$NON-NLS-1$
        for (int i = 0; i < outputColumns.length; i++) {
            out.getMapperTableEntries().add(entry(outputColumns[i], expressions[i]));
        }
        data.getOutputTables().add(out);
        return data;
    }

    private static MapperTableEntry entry(String name, String expression) {
        MapperTableEntry entry = MapperFactory.eINSTANCE.createMapperTableEntry();
        entry.setName(name);
        entry.setExpression(expression);
        entry.setType("id_String"); //$NON-NLS-1$
        return entry;
    }
}
