// Stand-in for the host's namer and generator of the record structures that rows take in generated code.
package org.talend.designer.bigdata.common;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;

public interface IRecordStructGenerator {

    String generateRecordStruct(IConnection connection);

    String generateRecordStruct(String suggestedName, IMetadataTable metadataTable);

    void reserveRecordStructName(IConnection connection, String recordStructName);

    void overrideConnectionRecordStructName(IConnection connection, String recordStructName);

    String getRecordStructName(IConnection connection);

    String getRecordStructName(String suggestedName);

    boolean isHierarchicalRecordStruct(String suggestedName);

    boolean isByteArrayWrappedInBuffer();

    Iterable<String> getAllGeneratedRecordStructs();

    void initialize();

    void generateAllAvroFiles();
}
