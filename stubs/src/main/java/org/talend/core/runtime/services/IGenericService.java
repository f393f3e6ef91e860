// Stand-in for the host's service of generic (component-framework) types, as far as the parts call it.
package org.talend.core.runtime.services;

import java.util.List;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.metadata.builder.connection.Connection;

public interface IGenericService extends IService {

    /** The names of the repository types the component framework adds. */
    List<String> getGenericTypeNames();

    /** Checks that the connection of a component-framework type can be read; throws when not. */
    void validateGenericConnection(Connection connection) throws Exception;

    /** The registered service, or null when none is. */
    static IGenericService getService() {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IGenericService.class)) {
            return GlobalServiceRegister.getDefault().getService(IGenericService.class);
        }
        return null;
    }
}
