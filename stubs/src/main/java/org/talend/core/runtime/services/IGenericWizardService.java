// Stand-in for the host's service of generic (component-framework) metadata wizards, as far as the parts call it.
package org.talend.core.runtime.services;

import java.util.List;

import org.talend.core.IService;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.properties.Item;

public interface IGenericWizardService extends IService {

    /** True for an item made by a generic wizard. */
    boolean isGenericItem(Item item);

    /** The tables of a generic connection. */
    List<MetadataTable> getMetadataTables(Connection connection);
}
