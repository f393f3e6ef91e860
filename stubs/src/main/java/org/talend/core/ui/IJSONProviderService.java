// Stand-in for the host's JSON metadata service, as far as the parts call it.
package org.talend.core.ui;

import org.talend.core.IService;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface IJSONProviderService extends IService {

    /** The repository type of JSON file connections. */
    ERepositoryObjectType getJSONRepositoryType();
}
