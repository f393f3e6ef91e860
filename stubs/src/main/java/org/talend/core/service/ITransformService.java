// Stand-in for the host's hierarchical-mapper (transform) service, as far as the parts call it.
package org.talend.core.service;

import org.eclipse.core.resources.IFile;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface ITransformService extends IService {

    /** The repository type of a transform file (map, structure, ...), or null. */
    ERepositoryObjectType getTransformRepositoryObjectType(IFile file);

    /** True for an item of the mapper. */
    boolean isTransformItem(Item item);

    /** The service when a part registers one, else null. */
    static ITransformService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(ITransformService.class) ? register.getService(ITransformService.class) : null;
    }
}
