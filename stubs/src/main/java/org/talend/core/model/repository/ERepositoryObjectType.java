// Stand-in for the host's repository object types: each type with its key, label, folder of the project (empty for
// types that have no folder of their own), the EMF class name of its items and its parent type. Types the host
// would add from its plug-ins are listed here too; ERepositoryObjectType.valueOf(name) finds any of them.
package org.talend.core.model.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.Item;

public class ERepositoryObjectType {

    private static final Map<String, ERepositoryObjectType> TYPES = new LinkedHashMap<>();

    public static final ERepositoryObjectType PROCESS = new ERepositoryObjectType("PROCESS", "Job Designs", "process", "ProcessItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType PROCESS_MR = new ERepositoryObjectType("PROCESS_MR", "Big Data Batch", "process_mr", "MapReduceProcessItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType PROCESS_STORM = new ERepositoryObjectType("PROCESS_STORM", "Big Data Streaming", "process_storm", "StormProcessItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType PROCESS_ROUTE = new ERepositoryObjectType("PROCESS_ROUTE", "Routes", "routes", "CamelProcessItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType PROCESS_ROUTELET = new ERepositoryObjectType("PROCESS_ROUTELET", "Routelets", "routelets", "RouteletProcessItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType ROUTE_DESIGNS = new ERepositoryObjectType("ROUTE_DESIGNS", "Route Designs", "routes", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType JOBLET = new ERepositoryObjectType("JOBLET", "Joblets", "joblets", "JobletProcessItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType JOBLET_DESIGNS = new ERepositoryObjectType("JOBLET_DESIGNS", "Joblet Designs", "joblets", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType SPARK_JOBLET = new ERepositoryObjectType("SPARK_JOBLET", "Spark Joblets", "joblets_spark", "SparkJobletProcessItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType SPARK_STREAMING_JOBLET = new ERepositoryObjectType("SPARK_STREAMING_JOBLET", "Spark Streaming Joblets", "joblets_spark_streaming", "SparkStreamingJobletProcessItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType TEST_CONTAINER = new ERepositoryObjectType("TEST_CONTAINER", "Test Cases", "testcases", "TestContainerItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType CONTEXT = new ERepositoryObjectType("CONTEXT", "Contexts", "context", "ContextItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType CODE = new ERepositoryObjectType("CODE", "Code", "code", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType ROUTINES = new ERepositoryObjectType("ROUTINES", "Routines", "code/routines", "RoutineItem", CODE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType ROUTINESJAR = new ERepositoryObjectType("ROUTINESJAR", "Routine Jars", "code/routinesjar", "RoutinesJarItem", CODE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType BEANS = new ERepositoryObjectType("BEANS", "Beans", "code/beans", "BeanItem", CODE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType BEANSJAR = new ERepositoryObjectType("BEANSJAR", "Bean Jars", "code/beansjar", "BeansJarItem", CODE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType SQLPATTERNS = new ERepositoryObjectType("SQLPATTERNS", "SQL Templates", "sqlPatterns", "SQLPatternItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType SNIPPETS = new ERepositoryObjectType("SNIPPETS", "Snippets", "code/snippets", "SnippetItem", CODE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType DOCUMENTATION = new ERepositoryObjectType("DOCUMENTATION", "Documentation", "documentations", "DocumentationItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType JOB_DOC = new ERepositoryObjectType("JOB_DOC", "Job Documentation", "documentations/generated/jobs", "JobDocumentationItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType JOBLET_DOC = new ERepositoryObjectType("JOBLET_DOC", "Joblet Documentation", "documentations/generated/joblets", "JobletDocumentationItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType ROUTE_DOC = new ERepositoryObjectType("ROUTE_DOC", "Route Documentation", "documentations/generated/routes", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType GENERATED = new ERepositoryObjectType("GENERATED", "Generated", "documentations/generated", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType JOB_SCRIPT = new ERepositoryObjectType("JOB_SCRIPT", "Job Scripts", "job_scripts", "JobScriptItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA = new ERepositoryObjectType("METADATA", "Metadata", "metadata", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_CONNECTIONS = new ERepositoryObjectType("METADATA_CONNECTIONS", "Db Connections", "metadata/connections", "DatabaseConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_CON_TABLE = new ERepositoryObjectType("METADATA_CON_TABLE", "Table schemas", "", "", METADATA_CONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_CON_VIEW = new ERepositoryObjectType("METADATA_CON_VIEW", "Views", "", "", METADATA_CONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_CON_SYNONYM = new ERepositoryObjectType("METADATA_CON_SYNONYM", "Synonyms", "", "", METADATA_CONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_CON_CALCULATION_VIEW = new ERepositoryObjectType("METADATA_CON_CALCULATION_VIEW", "Calculation Views", "", "", METADATA_CONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_CON_QUERY = new ERepositoryObjectType("METADATA_CON_QUERY", "Queries", "", "", METADATA_CONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_CON_COLUMN = new ERepositoryObjectType("METADATA_CON_COLUMN", "Columns", "", "", METADATA_CONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_CON_CDC = new ERepositoryObjectType("METADATA_CON_CDC", "CDC Foundation", "", "", METADATA_CONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_DELIMITED = new ERepositoryObjectType("METADATA_FILE_DELIMITED", "File delimited", "metadata/fileDelimited", "DelimitedFileConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_POSITIONAL = new ERepositoryObjectType("METADATA_FILE_POSITIONAL", "File positional", "metadata/filePositional", "PositionalFileConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_REGEXP = new ERepositoryObjectType("METADATA_FILE_REGEXP", "File regex", "metadata/fileRegex", "RegExFileConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_XML = new ERepositoryObjectType("METADATA_FILE_XML", "File xml", "metadata/fileXml", "XmlFileConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_EXCEL = new ERepositoryObjectType("METADATA_FILE_EXCEL", "File Excel", "metadata/fileExcel", "ExcelFileConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_LDIF = new ERepositoryObjectType("METADATA_FILE_LDIF", "File ldif", "metadata/fileLdif", "LdifFileConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_EBCDIC = new ERepositoryObjectType("METADATA_FILE_EBCDIC", "File Ebcdic", "metadata/fileEBCDIC", "EbcdicConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_HL7 = new ERepositoryObjectType("METADATA_FILE_HL7", "File HL7", "metadata/fileHL7", "HL7ConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_FTP = new ERepositoryObjectType("METADATA_FILE_FTP", "FTP", "metadata/FTPconnections", "FTPConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_BRMS = new ERepositoryObjectType("METADATA_FILE_BRMS", "BRMS", "metadata/BRMSconnections", "BRMSConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_RULES = new ERepositoryObjectType("METADATA_FILE_RULES", "Rules", "metadata/rules", "RulesItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_FILE_LINKRULES = new ERepositoryObjectType("METADATA_FILE_LINKRULES", "Link Rules", "metadata/linkRules", "LinkRulesItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_EDIFACT = new ERepositoryObjectType("METADATA_EDIFACT", "EDIFACT", "metadata/EDIFACT", "EDIFACTConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_GENERIC_SCHEMA = new ERepositoryObjectType("METADATA_GENERIC_SCHEMA", "Generic schemas", "metadata/genericSchema", "GenericSchemaConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_LDAP_SCHEMA = new ERepositoryObjectType("METADATA_LDAP_SCHEMA", "LDAP", "metadata/LDAPSchema", "LDAPSchemaConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_WSDL_SCHEMA = new ERepositoryObjectType("METADATA_WSDL_SCHEMA", "Web Service", "metadata/WSDLSchema", "WSDLSchemaConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_SALESFORCE_SCHEMA = new ERepositoryObjectType("METADATA_SALESFORCE_SCHEMA", "Salesforce", "metadata/SalesforceSchema", "SalesforceSchemaConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_MDMCONNECTION = new ERepositoryObjectType("METADATA_MDMCONNECTION", "MDM", "metadata/MDMconnections", "MDMConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_SAPCONNECTIONS = new ERepositoryObjectType("METADATA_SAPCONNECTIONS", "SAP Connections", "metadata/sapconnections", "SAPConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_SAP_FUNCTION = new ERepositoryObjectType("METADATA_SAP_FUNCTION", "SAP Functions", "", "", METADATA_SAPCONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_SAP_IDOC = new ERepositoryObjectType("METADATA_SAP_IDOC", "SAP IDocs", "", "", METADATA_SAPCONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_SAP_CDS_VIEW = new ERepositoryObjectType("METADATA_SAP_CDS_VIEW", "SAP CDS Views", "", "", METADATA_SAPCONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_SAP_CONTENT_EXTRACTOR = new ERepositoryObjectType("METADATA_SAP_CONTENT_EXTRACTOR", "SAP Content Extractors", "", "", METADATA_SAPCONNECTIONS); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_HEADER_FOOTER = new ERepositoryObjectType("METADATA_HEADER_FOOTER", "Header footer", "metadata/header_footer", "HeaderFooterConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_VALIDATION_RULES = new ERepositoryObjectType("METADATA_VALIDATION_RULES", "Validation Rules", "metadata/validationRules", "ValidationRulesConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_TACOKIT_JDBC = new ERepositoryObjectType("METADATA_TACOKIT_JDBC", "JDBC", "metadata/tacokit/jdbc", "", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_DATASERVICES_REST = new ERepositoryObjectType("METADATA_DATASERVICES_REST", "REST API Definitions", "metadata/restDataServices", "DataServiceRESTMetadataFileConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /** The Catalog top node of the REST API definitions (its items are stored in a folder of theirs). */
    public static final ERepositoryObjectType METADATA_DATASERVICES_REST_CATALOG = new ERepositoryObjectType("METADATA_DATASERVICES_REST_CATALOG", "Catalog", "", "", METADATA_DATASERVICES_REST); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType METADATA_BIGDATACONFIGURATIONS_CONNECTIONS = new ERepositoryObjectType("METADATA_BIGDATACONFIGURATIONS_CONNECTIONS", "Big Data Configurations", "metadata/bigdataconfigurations", "BigdataConfigurationsConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType HADOOPCLUSTER = new ERepositoryObjectType("HADOOPCLUSTER", "Hadoop Cluster", "metadata/hadoop/hadoopcluster", "HadoopClusterConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /** The NoSQL connections (their items are stored under metadata/nosql). */
    public static final ERepositoryObjectType METADATA_NOSQL_CONNECTIONS = new ERepositoryObjectType("METADATA_NOSQL_CONNECTIONS", "NoSQL Connections", "metadata/nosql", "NoSQLConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /** The workflows of the master data part (its items are stored under MDM/workflow). */
    public static final ERepositoryObjectType MDM_WORKFLOW = new ERepositoryObjectType("MDM.Workflow", "Workflows", "MDM/workflow", "WorkflowItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType HDFS = new ERepositoryObjectType("HDFS", "HDFS", "metadata/hadoop/hdfs", "HDFSConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType HCATALOG = new ERepositoryObjectType("HCATALOG", "HCatalog", "metadata/hadoop/hcatalog", "HCatalogConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType OOZIE = new ERepositoryObjectType("OOZIE", "Oozie", "metadata/hadoop/oozie", "OozieConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType JSON = new ERepositoryObjectType("JSON", "JSON", "metadata/fileJSON", "JSONFileConnectionItem", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType MDM_CONCEPT = new ERepositoryObjectType("MDM_CONCEPT", "MDM Concepts", "", "", METADATA_MDMCONNECTION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType HIERARCHICAL_MAPPER = new ERepositoryObjectType("HIERARCHICAL_MAPPER", "Hierarchical Mapper", "hierarchicalMapper", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType STRUCTURES = new ERepositoryObjectType("STRUCTURES", "Structures", "hierarchicalMapper/structures", "", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType MAPS = new ERepositoryObjectType("MAPS", "Maps", "hierarchicalMapper/maps", "", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType DSQL_MAPS = new ERepositoryObjectType("DSQL_MAPS", "DSQL Maps", "hierarchicalMapper/dsqlMaps", "", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType DATABASES = new ERepositoryObjectType("DATABASES", "Databases", "hierarchicalMapper/databases", "", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType NAMESPACES = new ERepositoryObjectType("NAMESPACES", "Namespaces", "hierarchicalMapper/namespaces", "", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType REPORTS = new ERepositoryObjectType("REPORTS", "Reports", "hierarchicalMapper/reports", "", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType SAMPLE_DATA = new ERepositoryObjectType("SAMPLE_DATA", "Sample Data", "hierarchicalMapper/sampleData", "", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType STANDARD_REFERENCE = new ERepositoryObjectType("STANDARD_REFERENCE", "Standard Reference", "hierarchicalMapper/standardReference", "", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType ROUTE = new ERepositoryObjectType("ROUTE", "Route", "routes", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType ROUTELET = new ERepositoryObjectType("ROUTELET", "Routelet", "routelets", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType RESOURCES = new ERepositoryObjectType("RESOURCES", "Resources", "resources", "ResourceItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType ROUTE_RESOURCES = new ERepositoryObjectType("ROUTE_RESOURCES", "Route Resources", "route_resources", "RouteResourceItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType SERVICES = new ERepositoryObjectType("SERVICES", "Services", "services", "ServiceItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType GENERAL_FILE = new ERepositoryObjectType("GENERAL_FILE", "General files", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType FOLDER = new ERepositoryObjectType("FOLDER", "Folder", "", "FolderItem", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType REFERENCED_PROJECTS = new ERepositoryObjectType("REFERENCED_PROJECTS", "Referenced projects", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType RECYCLE_BIN = new ERepositoryObjectType("RECYCLE_BIN", "Recycle bin", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType MIGRATION_TASK = new ERepositoryObjectType("MIGRATION_TASK", "Migration tasks", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType PROJECT_SETTING = new ERepositoryObjectType("PROJECT_SETTING", "Project settings", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType RELATION_SHIP = new ERepositoryObjectType("RELATION_SHIP", "Relationship", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType GIT_ROOT = new ERepositoryObjectType("GIT_ROOT", "Git root", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType SVN_ROOT = new ERepositoryObjectType("SVN_ROOT", "Svn root", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType TDQ_DATA_PROFILING = new ERepositoryObjectType("TDQ_DATA_PROFILING", "Data Profiling", "TDQ_Data Profiling", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType TDQ_ANALYSIS_ELEMENT = new ERepositoryObjectType("TDQ_ANALYSIS_ELEMENT", "Analyses", "TDQ_Data Profiling/Analyses", "", TDQ_DATA_PROFILING); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final ERepositoryObjectType TDQ_LIBRARIES = new ERepositoryObjectType("TDQ_LIBRARIES", "Libraries", "TDQ_Libraries", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private final String key;

    private final String label;

    private final String folder;

    private final String itemClass;

    private final ERepositoryObjectType parent;

    private final int ordinal;

    public ERepositoryObjectType(String key, String label, String folder, String itemClass, ERepositoryObjectType parent) {
        this.key = key;
        this.label = label;
        this.folder = folder;
        this.itemClass = itemClass;
        this.parent = parent;
        synchronized (TYPES) {
            this.ordinal = TYPES.size();
            TYPES.put(key, this);
        }
    }

    public static ERepositoryObjectType[] values() {
        synchronized (TYPES) {
            return TYPES.values().toArray(new ERepositoryObjectType[0]);
        }
    }

    /** The type of that name; an IllegalArgumentException when there is none. */
    public static ERepositoryObjectType valueOf(String name) {
        ERepositoryObjectType type = getType(name);
        if (type == null) {
            throw new IllegalArgumentException("No repository object type " + name); //$NON-NLS-1$
        }
        return type;
    }

    public static ERepositoryObjectType valueOf(Class<?> clazz, String name) {
        return valueOf(name);
    }

    /** The type of that key, or null. */
    public static ERepositoryObjectType getType(String key) {
        synchronized (TYPES) {
            return key == null ? null : TYPES.get(key);
        }
    }

    /** The type of an item: the one bound to its EMF class, or to the nearest of its super classes. */
    public static ERepositoryObjectType getItemType(Item item) {
        if (item == null) {
            return null;
        }
        List<EClass> classes = new ArrayList<>();
        classes.add(item.eClass());
        for (int i = 0; i < classes.size(); i++) {
            EClass c = classes.get(i);
            for (ERepositoryObjectType type : values()) {
                if (c.getName().equals(type.itemClass)) {
                    return type;
                }
            }
            classes.addAll(c.getESuperTypes());
        }
        return null;
    }

    public static String getFolderName(ERepositoryObjectType type) {
        return type == null ? null : type.getFolder();
    }

    public static ERepositoryObjectType findParentType(ERepositoryObjectType type) {
        return type == null ? null : type.parent;
    }

    public static List<ERepositoryObjectType> getAllTypesOfCodes() {
        return new ArrayList<>(Arrays.asList(ROUTINES, BEANS));
    }

    public static List<ERepositoryObjectType> getAllTypesOfCodesJar() {
        return new ArrayList<>(Arrays.asList(ROUTINESJAR, BEANSJAR));
    }

    public static List<ERepositoryObjectType> getAllTypesOfJoblet() {
        return new ArrayList<>(Arrays.asList(JOBLET, SPARK_JOBLET, SPARK_STREAMING_JOBLET));
    }

    public static List<ERepositoryObjectType> getAllTypesOfProcess() {
        return new ArrayList<>(Arrays.asList(PROCESS, PROCESS_MR, PROCESS_STORM));
    }

    public static List<ERepositoryObjectType> getAllTypesOfProcess2() {
        List<ERepositoryObjectType> types = getAllTypesOfProcess();
        types.addAll(Arrays.asList(PROCESS_ROUTE, PROCESS_ROUTELET));
        return types;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return key;
    }

    public String name() {
        return key;
    }

    public int ordinal() {
        return ordinal;
    }

    public String getLabel() {
        return label;
    }

    public String getAlias() {
        return key;
    }

    public String getFolder() {
        return folder;
    }

    public boolean hasFolder() {
        return folder != null && !folder.isEmpty();
    }

    /** Whether the type holds items of its own (an EMF item class is bound to it). */
    public boolean isItemType() {
        return itemClass != null && !itemClass.isEmpty();
    }

    public ERepositoryObjectType[] getParentTypesArray() {
        return parent == null ? new ERepositoryObjectType[0] : new ERepositoryObjectType[] { parent };
    }

    public String[] getProducts() {
        return new String[] { key.startsWith("TDQ_") ? "DQ" : "DI" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public boolean isDIItemType() {
        return !isDQItemType();
    }

    public boolean isDQItemType() {
        return key.startsWith("TDQ_"); //$NON-NLS-1$
    }

    public boolean isGenericType() {
        return false;
    }

    /** Whether the objects of the type are items kept in resources of their own (not parts of an item, as its tables). */
    public boolean isResourceItem() {
        return isItemType();
    }

    @Override
    public String toString() {
        return key;
    }
}
