// Stand-in for the host's relational column of the metadata model: a column read from a database.
package org.talend.cwm.relational;

import org.talend.core.model.metadata.builder.connection.MetadataColumn;

public interface TdColumn extends MetadataColumn {
}
