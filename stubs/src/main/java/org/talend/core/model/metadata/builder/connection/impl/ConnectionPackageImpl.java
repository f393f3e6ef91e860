// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import host.model.HostEPackageImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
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
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;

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

    private ConnectionPackageImpl() {
        super(eNS_URI, ConnectionFactory.eINSTANCE);
    }

    public static ConnectionPackage init() {
        if (isInited) {
            return (ConnectionPackage) EPackage.Registry.INSTANCE.getEPackage(ConnectionPackage.eNS_URI);
        }
        ConnectionPackageImpl thePackage = new ConnectionPackageImpl();
        isInited = true;
        thePackage.setName(eNAME);
        thePackage.setNsPrefix(eNS_PREFIX);
        thePackage.setNsURI(eNS_URI);
        thePackage.build();
        thePackage.freeze();
        EPackage.Registry.INSTANCE.put(ConnectionPackage.eNS_URI, thePackage);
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
        sAPBWTableClass.getESuperTypes().add(metadataTableClass);
        addAttribute(abstractMetadataObjectClass, "id", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(abstractMetadataObjectClass, "comment", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(abstractMetadataObjectClass, "label", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(abstractMetadataObjectClass, "name", EcorePackage.Literals.ESTRING, false, null);
        addAttribute(abstractMetadataObjectClass, "synchronised", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(abstractMetadataObjectClass, "readOnly", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(abstractMetadataObjectClass, "divergency", EcorePackage.Literals.EBOOLEAN, false, "false");
        addAttribute(abstractMetadataObjectClass, "properties", EcorePackage.Literals.ESTRING, false, null);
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
        addAttribute(metadataColumnClass, "length", EcorePackage.Literals.EINT, false, "0");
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
