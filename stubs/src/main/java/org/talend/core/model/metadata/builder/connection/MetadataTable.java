// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.common.util.EList;

public interface MetadataTable extends AbstractMetadataObject {

    EList<MetadataColumn> getColumns();

    String getSourceName();

    void setSourceName(String value);

    String getTableType();

    void setTableType(String value);

    boolean isActivatedCDC();

    void setActivatedCDC(boolean value);

    boolean isAttachedCDC();

    void setAttachedCDC(boolean value);
}
