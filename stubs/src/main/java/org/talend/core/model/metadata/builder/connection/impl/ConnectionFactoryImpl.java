// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.core.model.metadata.builder.connection.AdditionalConnectionProperty;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.GenericPackage;
import org.talend.core.model.metadata.builder.connection.SAPBWTableField;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParamData;
import org.talend.core.model.metadata.builder.connection.SAPFunctionParameter;
import org.talend.core.model.metadata.builder.connection.SAPIDocUnit;
import org.talend.core.model.metadata.builder.connection.SAPTable;
import org.talend.core.model.metadata.builder.connection.SAPTableField;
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
import org.talend.core.model.metadata.builder.connection.BRMSConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;

public class ConnectionFactoryImpl extends EFactoryImpl implements ConnectionFactory {

    /** Made here, not asked of the registry: the package is declared there and is built with this factory. */
    public static ConnectionFactory init() {
        // Generated EMF factories return the factory already registered for the package's
        // namespace URI when there is one; this stub builds a new ConnectionFactoryImpl on every
        // call.
        return new ConnectionFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // Classes from another package fall back to EFactoryImpl's dynamic creation here, whereas
        // a generated EMF factory switches on the classifier ID alone and throws
        // IllegalArgumentException for any ID it does not know.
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
        case ConnectionPackage.S_A_P_TABLE:
            return createSAPTable();
        case ConnectionPackage.S_A_P_TABLE_FIELD:
            return createSAPTableField();
        case ConnectionPackage.S_A_P_B_W_TABLE_FIELD:
            return createSAPBWTableField();
        case ConnectionPackage.S_A_P_FUNCTION_PARAM_DATA:
            return createSAPFunctionParamData();
        case ConnectionPackage.S_A_P_FUNCTION_PARAMETER:
            return createSAPFunctionParameter();
        case ConnectionPackage.S_A_P_I_DOC_UNIT:
            return createSAPIDocUnit();
        case ConnectionPackage.ADDITIONAL_CONNECTION_PROPERTY:
            return createAdditionalConnectionProperty();
        case ConnectionPackage.B_R_M_S_CONNECTION:
            return createBRMSConnection();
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

    @Override
    public SAPTable createSAPTable() {
        return new SAPTableImpl();
    }

    @Override
    public SAPTableField createSAPTableField() {
        return new SAPTableFieldImpl();
    }

    @Override
    public SAPBWTableField createSAPBWTableField() {
        return new SAPBWTableFieldImpl();
    }

    @Override
    public SAPFunctionParamData createSAPFunctionParamData() {
        return new SAPFunctionParamDataImpl();
    }

    @Override
    public SAPFunctionParameter createSAPFunctionParameter() {
        return new SAPFunctionParameterImpl();
    }

    @Override
    public SAPIDocUnit createSAPIDocUnit() {
        return new SAPIDocUnitImpl();
    }

    @Override
    public AdditionalConnectionProperty createAdditionalConnectionProperty() {
        return new AdditionalConnectionPropertyImpl();
    }

    @Override
    public GenericPackage createGenericPackage() {
        return new GenericPackageImpl();
    }

    @Override
    public BRMSConnection createBRMSConnection() {
        return new BRMSConnectionImpl();
    }
}
