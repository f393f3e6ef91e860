// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.common.util.EList;

public interface SAPFunctionUnit extends AbstractMetadataObject {

    EList<MetadataTable> getTables();

    String getDocument();

    void setDocument(String value);

    String getOutputType();

    void setOutputType(String value);

    SAPFunctionParamData getParamData();

    void setParamData(SAPFunctionParamData value);

    /** The tables of the function's input; getTables() holds those of its output. */
    EList<MetadataTable> getInputTables();

    /** The connection holding the function. */
    SAPConnection getConnection();
}
