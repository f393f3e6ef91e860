// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.CDCConnection;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.metadata.builder.connection.DatabaseConnection;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.QueriesConnection;
import org.talend.core.model.metadata.builder.connection.Query;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;

public class ConnectionFactoryImpl extends EFactoryImpl implements ConnectionFactory {

    public static ConnectionFactory init() {
        Object registered = EPackage.Registry.INSTANCE.getEFactory(ConnectionPackage.eNS_URI);
        if (registered instanceof ConnectionFactory) {
            return (ConnectionFactory) registered;
        }
        return new ConnectionFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        if (eClass.getEPackage() != getConnectionPackage()) {
            return super.create(eClass);
        }
        switch (eClass.getClassifierID()) {
        case ConnectionPackage.CONNECTION:
            return createConnection();
        case ConnectionPackage.DATABASE_CONNECTION:
            return createDatabaseConnection();
        case ConnectionPackage.METADATA_TABLE:
            return createMetadataTable();
        case ConnectionPackage.METADATA_COLUMN:
            return createMetadataColumn();
        case ConnectionPackage.QUERIES_CONNECTION:
            return createQueriesConnection();
        case ConnectionPackage.QUERY:
            return createQuery();
        case ConnectionPackage.S_A_P_CONNECTION:
            return createSAPConnection();
        case ConnectionPackage.S_A_P_FUNCTION_UNIT:
            return createSAPFunctionUnit();
        case ConnectionPackage.CDC_CONNECTION:
            return createCDCConnection();
        case ConnectionPackage.S_A_P_B_W_TABLE:
            return createSAPBWTable();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public Connection createConnection() {
        return new ConnectionImpl();
    }

    @Override
    public DatabaseConnection createDatabaseConnection() {
        return new DatabaseConnectionImpl();
    }

    @Override
    public MetadataTable createMetadataTable() {
        return new MetadataTableImpl();
    }

    @Override
    public MetadataColumn createMetadataColumn() {
        return new MetadataColumnImpl();
    }

    @Override
    public QueriesConnection createQueriesConnection() {
        return new QueriesConnectionImpl();
    }

    @Override
    public Query createQuery() {
        return new QueryImpl();
    }

    @Override
    public SAPConnection createSAPConnection() {
        return new SAPConnectionImpl();
    }

    @Override
    public SAPFunctionUnit createSAPFunctionUnit() {
        return new SAPFunctionUnitImpl();
    }

    @Override
    public SAPBWTable createSAPBWTable() {
        return new SAPBWTableImpl();
    }

    @Override
    public ConnectionPackage getConnectionPackage() {
        return (ConnectionPackage) getEPackage();
    }

    @Override
    public CDCConnection createCDCConnection() {
        return new CDCConnectionImpl();
    }
}
