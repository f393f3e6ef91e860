// Stand-in for the host's NoSQL metadata service, as far as the parts call it.
package org.talend.core.service;

import org.talend.core.IService;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface INOSQLService extends IService {

    /** The repository type of NoSQL connections. */
    ERepositoryObjectType getNOSQLRepositoryType();
}
