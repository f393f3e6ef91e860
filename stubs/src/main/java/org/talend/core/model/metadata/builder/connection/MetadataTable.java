// Stand-in for the host's metadata connection model (EMF): the connection an item holds.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

import orgomg.cwm.objectmodel.core.Package;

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

    EMap<String, String> getAdditionalProperties();

    /** The elements the table owns besides its columns (such as the parameters of a view). */
    EList<AbstractMetadataObject> getOwnedElement();

    /** The package of its connection when the table is one of the connection's tables, else null. */
    Package getNamespace();
}
