// Stand-in for the host's HCatalog metadata service, as far as the parts call it.
package org.talend.core.hadoop;

import org.talend.core.IService;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface IHCatalogService extends IService {

    /** The repository type of HCatalog connections. */
    ERepositoryObjectType getHCatalogType();
}
