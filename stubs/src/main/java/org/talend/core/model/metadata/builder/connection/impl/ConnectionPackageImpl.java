// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import host.model.HostEPackageImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.core.model.metadata.builder.connection.AdditionalConnectionProperty;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.CDCConnection;
import org.talend.core.model.metadata.builder.connection.DatabaseConnection;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.QueriesConnection;
import org.talend.core.model.metadata.builder.connection.Query;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPBWTableField;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.BRMSConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParamData;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.metadata.builder.connection.SAPIDocUnit;
import org.talend.core.model.metadata.builder.connection.SAPTable;
import org.talend.core.model.metadata.builder.connection.SAPTableField;

public class ConnectionPackageImpl extends HostEPackageImpl implements ConnectionPackage {

    private static boolean isInited;

    private EClass abstractMetadataObjectClass;

    private EClass connectionClass;

    private EClass databaseConnectionClass;

    private EClass cdcConnectionClass;

    private EClass metadataTableClass;

    private EClass metadataColumnClass;

    private EClass queriesConnectionClass;

    private EClass queryClass;

    private EClass sAPConnectionClass;

    private EClass sAPFunctionUnitClass;

    private EClass sAPBWTableClass;

    private EClass sAPTableClass;

    private EClass sAPTableFieldClass;

    private EClass sAPBWTableFieldClass;

    private EClass sAPFunctionParamDataClass;

    private EClass sAPFunctionParameterClass;

    private EClass sAPIDocUnitClass;

    private EClass additionalConnectionPropertyClass;

    private EClass bRMSConnectionClass;

    private ConnectionPackageImpl() {
        super(eNS_URI, ConnectionFactory.eINSTANCE);
    }

    public static ConnectionPackage init() {
        if (isInited) {
            return (ConnectionPackage) EPackage.Registry.INSTANCE.getEPackage(ConnectionPackage.eNS_URI);
        }
        ConnectionPackageImpl thePackage = new ConnectionPackageImpl();
        isInited = true;
        thePackage.initialize(eNAME, eNS_PREFIX, eNS_URI, thePackage::build);
        return thePackage;
    }

    private void build() {
        abstractMetadataObjectClass = createClass("AbstractMetadataObject", AbstractMetadataObject.class, true);
        connectionClass = createClass("Connection", Connection.class, false);
        databaseConnectionClass = createClass("DatabaseConnection", DatabaseConnection.class, false);
        metadataTableClass = createClass("MetadataTable", MetadataTable.class, false);
        metadataColumnClass = createClass("MetadataColumn", MetadataColumn.class, false);
        queriesConnectionClass = createClass("QueriesConnection", QueriesConnection.class, false);
        queryClass = createClass("Query", Query.class, false);
        sAPConnectionClass = createClass("SAPConnection", SAPConnection.class, false);
        sAPFunctionUnitClass = createClass("SAPFunctionUnit", SAPFunctionUnit.class, false);
        sAPBWTableClass = createClass("SAPBWTable", SAPBWTable.class, false);
        connectionClass.getESuperTypes().add(abstractMetadataObjectClass);
        databaseConnectionClass.getESuperTypes().add(connectionClass);
        metadataTableClass.getESuperTypes().add(abstractMetadataObjectClass);
        metadataColumnClass.getESuperTypes().add(abstractMetadataObjectClass);
        queryClass.getESuperTypes().add(abstractMetadataObjectClass);
        sAPConnectionClass.getESuperTypes().add(connectionClass);
        sAPFunctionUnitClass.getESuperTypes().add(abstractMetadataObjectClass);
        addAttribute(abstractMetadataObjectClass, "id", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(abstractMetadataObjectClass, "comment", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(abstractMetadataObjectClass, "label", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(abstractMetadataObjectClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(abstractMetadataObjectClass, "synchronised", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(abstractMetadataObjectClass, "readOnly", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(abstractMetadataObjectClass, "divergency", EcorePackage.Literals.EBOOLEAN, false, "false");
        addReference(abstractMetadataObjectClass, "properties", EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, true, true);
        addAttribute(connectionClass, "version", EcorePackage.Literals.ESTRING, false, null);
        addReference(connectionClass, "queries", queriesConnectionClass, true, false);
        addReference(connectionClass, "tables", metadataTableClass, true, true);
        addAttribute(connectionClass, "contextMode", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(connectionClass, "contextId", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "contextName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "supportNLS", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(connectionClass, "compProperties", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "description", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "url", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "server", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "port", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "username", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "password", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "databaseType", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "productId", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "driverClass", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "driverJarPath", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "uiSchema", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "sid", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "fileFieldName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "fieldSeparatorValue", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "rowSeparatorValue", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "encoding", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "escapeChar", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "textEnclosure", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "headerValue", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "footerValue", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "limitValue", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "csvOption", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(connectionClass, "firstLineCaption", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(connectionClass, "removeEmptyRow", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(connectionClass, "additionalParams", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "dbVersionString", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(connectionClass, "cdcConnection", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(databaseConnectionClass, "datasourceName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(databaseConnectionClass, "dbmsId", EcorePackage.Literals.ESTRING, false, null);
        cdcConnectionClass = createClass("CDCConnection", CDCConnection.class, false);
        addReference(databaseConnectionClass, "cdcConns", cdcConnectionClass, true, false);
        addReference(metadataTableClass, "columns", metadataColumnClass, true, true);
        addAttribute(metadataTableClass, "sourceName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(metadataTableClass, "tableType", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(metadataTableClass, "activatedCDC", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(metadataTableClass, "attachedCDC", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(metadataColumnClass, "sourceType", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(metadataColumnClass, "defaultValue", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(metadataColumnClass, "talendType", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(metadataColumnClass, "key", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(metadataColumnClass, "nullable", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(metadataColumnClass, "length", EcorePackage.Literals.ELONG, false, "0");
        addAttribute(metadataColumnClass, "precision", EcorePackage.Literals.EINT, false, "0");
        addAttribute(metadataColumnClass, "originalField", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(metadataColumnClass, "pattern", EcorePackage.Literals.ESTRING, false, null);
        addReference(queriesConnectionClass, "query", queryClass, true, true);
        addAttribute(queryClass, "value", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(queryClass, "contextMode", EcorePackage.Literals.EBOOLEAN, false, "false");
        addReference(sAPConnectionClass, "funtions", sAPFunctionUnitClass, true, true);
        addAttribute(sAPConnectionClass, "host", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPConnectionClass, "client", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPConnectionClass, "systemNumber", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPConnectionClass, "language", EcorePackage.Literals.ESTRING, false, null);
        addReference(sAPFunctionUnitClass, "tables", metadataTableClass, true, true);
        addAttribute(sAPFunctionUnitClass, "document", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPFunctionUnitClass, "outputType", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPBWTableClass, "innerIOType", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPBWTableClass, "modelType", EcorePackage.Literals.ESTRING, false, null);
        buildSAP();
        bRMSConnectionClass = createClass("BRMSConnection", BRMSConnection.class, false);
        bRMSConnectionClass.getESuperTypes().add(connectionClass);
        for (String name : new String[] { "urlName", "tacWebappName", "className", "moduleUsed", "package" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            addAttribute(bRMSConnectionClass, name, EcorePackage.Literals.ESTRING, false, null);
        }
    }

    /** The SAP part of the model: tables, fields, function parameters, IDocs, and what SAP connections keep. */
    private void buildSAP() {
        EClass stringMap = EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY;
        sAPTableClass = createClass("SAPTable", SAPTable.class, false);
        sAPTableFieldClass = createClass("SAPTableField", SAPTableField.class, false);
        sAPBWTableFieldClass = createClass("SAPBWTableField", SAPBWTableField.class, false);
        sAPFunctionParamDataClass = createClass("SAPFunctionParamData", SAPFunctionParamData.class, false);
        sAPFunctionParameterClass = createClass("SAPFunctionParameter", SAPFunctionParameter.class, false);
        sAPIDocUnitClass = createClass("SAPIDocUnit", SAPIDocUnit.class, false);
        additionalConnectionPropertyClass = createClass("AdditionalConnectionProperty", AdditionalConnectionProperty.class, false);
        sAPTableClass.getESuperTypes().add(metadataTableClass);
        sAPBWTableClass.getESuperTypes().add(sAPTableClass);
        sAPTableFieldClass.getESuperTypes().add(metadataColumnClass);
        sAPBWTableFieldClass.getESuperTypes().add(sAPTableFieldClass);
        sAPIDocUnitClass.getESuperTypes().add(abstractMetadataObjectClass);
        addReference(metadataTableClass, "additionalProperties", stringMap, true, true);
        addReference(metadataTableClass, "taggedValue", stringMap, true, true);
        addReference(metadataTableClass, "ownedElement", abstractMetadataObjectClass, true, true);
        addReference(metadataColumnClass, "taggedValue", stringMap, true, true);
        addAttribute(sAPTableClass, "tableSearchType", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPBWTableClass, "sourceSystemName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPBWTableClass, "category", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPTableFieldClass, "businessName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPTableFieldClass, "refTable", EcorePackage.Literals.ESTRING, true, null);
        addReference(sAPFunctionUnitClass, "paramData", sAPFunctionParamDataClass, true, false);
        addReference(sAPFunctionUnitClass, "inputTables", metadataTableClass, true, true);
        addReference(sAPFunctionParamDataClass, "inputRoot", sAPFunctionParameterClass, true, false);
        addReference(sAPFunctionParamDataClass, "outputRoot", sAPFunctionParameterClass, true, false);
        addAttribute(sAPFunctionParameterClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPFunctionParameterClass, "type", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPFunctionParameterClass, "description", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPFunctionParameterClass, "length", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPFunctionParameterClass, "testValue", EcorePackage.Literals.ESTRING, false, null);
        addReference(sAPFunctionParameterClass, "children", sAPFunctionParameterClass, true, true);
        addAttribute(sAPIDocUnitClass, "programId", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPIDocUnitClass, "gatewayService", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPIDocUnitClass, "useXmlOutput", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(sAPIDocUnitClass, "xmlFile", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(sAPIDocUnitClass, "useHtmlOutput", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(sAPIDocUnitClass, "htmlFile", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(additionalConnectionPropertyClass, "propertyName", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(additionalConnectionPropertyClass, "value", EcorePackage.Literals.ESTRING, false, null);
        addReference(sAPConnectionClass, "taggedValue", stringMap, true, true);
        addReference(sAPConnectionClass, "additionalProperties", additionalConnectionPropertyClass, true, true);
        addReference(sAPConnectionClass, "IDocs", sAPIDocUnitClass, true, true);
        for (String bwList : new String[] { "BWDataSources", "BWDataStoreObjects", "BWInfoCubes", "BWInfoObjects", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "BWAdvancedDataStoreObjects" }) { //$NON-NLS-1$
            addReference(sAPConnectionClass, bwList, sAPBWTableClass, true, true);
        }
    }

    @Override
    public EClass getSAPTable() {
        return sAPTableClass;
    }

    @Override
    public EClass getSAPTableField() {
        return sAPTableFieldClass;
    }

    @Override
    public EClass getSAPBWTableField() {
        return sAPBWTableFieldClass;
    }

    @Override
    public EClass getSAPFunctionParamData() {
        return sAPFunctionParamDataClass;
    }

    @Override
    public EClass getSAPFunctionParameter() {
        return sAPFunctionParameterClass;
    }

    @Override
    public EClass getSAPIDocUnit() {
        return sAPIDocUnitClass;
    }

    @Override
    public EClass getAdditionalConnectionProperty() {
        return additionalConnectionPropertyClass;
    }

    @Override
    public EClass getBRMSConnection() {
        return bRMSConnectionClass;
    }

    @Override
    public EClass getAbstractMetadataObject() {
        return abstractMetadataObjectClass;
    }

    @Override
    public EClass getConnection() {
        return connectionClass;
    }

    @Override
    public EClass getDatabaseConnection() {
        return databaseConnectionClass;
    }

    @Override
    public EClass getMetadataTable() {
        return metadataTableClass;
    }

    @Override
    public EClass getMetadataColumn() {
        return metadataColumnClass;
    }

    @Override
    public EClass getQueriesConnection() {
        return queriesConnectionClass;
    }

    @Override
    public EClass getQuery() {
        return queryClass;
    }

    @Override
    public EClass getSAPConnection() {
        return sAPConnectionClass;
    }

    @Override
    public EClass getSAPFunctionUnit() {
        return sAPFunctionUnitClass;
    }

    @Override
    public EClass getCDCConnection() {
        return cdcConnectionClass;
    }

    @Override
    public EClass getSAPBWTable() {
        return sAPBWTableClass;
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        return (ConnectionFactory) getEFactoryInstance();
    }
}
