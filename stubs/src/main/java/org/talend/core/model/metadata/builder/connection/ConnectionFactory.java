// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.ecore.EFactory;
import org.talend.core.model.metadata.builder.connection.impl.ConnectionFactoryImpl;

public interface ConnectionFactory extends EFactory {

    ConnectionFactory eINSTANCE = ConnectionFactoryImpl.init();

    Connection createConnection();

    DatabaseConnection createDatabaseConnection();

    MetadataTable createMetadataTable();

    MetadataColumn createMetadataColumn();

    QueriesConnection createQueriesConnection();

    Query createQuery();

    SAPConnection createSAPConnection();

    SAPFunctionUnit createSAPFunctionUnit();

    SAPBWTable createSAPBWTable();

    ConnectionPackage getConnectionPackage();

    CDCConnection createCDCConnection();

    SAPTable createSAPTable();

    SAPTableField createSAPTableField();

    SAPBWTableField createSAPBWTableField();

    SAPFunctionParamData createSAPFunctionParamData();

    SAPFunctionParameter createSAPFunctionParameter();

    SAPIDocUnit createSAPIDocUnit();

    AdditionalConnectionProperty createAdditionalConnectionProperty();

    /** A package grouping tables of a connection (not an EMF object in the stand-in: see GenericPackage). */
    GenericPackage createGenericPackage();

    BRMSConnection createBRMSConnection();
}
