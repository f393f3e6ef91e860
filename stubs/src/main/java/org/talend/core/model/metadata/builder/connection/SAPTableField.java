// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.common.util.EList;

public interface SAPTableField extends MetadataColumn {

    String getBusinessName();

    void setBusinessName(String value);

    /** The check tables of the field. */
    EList<String> getRefTable();
}
