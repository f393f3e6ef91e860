// Stand-in for the host's service of generic database types, as far as the parts call it.
package org.talend.core.runtime.services;

import java.util.Collection;

import org.talend.core.IService;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface IGenericDBService extends IService {

    /** The extra database types the service stands for. */
    Collection<ERepositoryObjectType> getExtraTypes();

    /** The database type an extra type is shown as. */
    ERepositoryObjectType getExtraDBType(ERepositoryObjectType type);
}
