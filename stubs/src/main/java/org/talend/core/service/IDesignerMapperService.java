// Stand-in for the host's mapper service, as far as the parts call it.
package org.talend.core.service;

import java.util.List;

import org.talend.core.IService;

public interface IDesignerMapperService extends IService {

    /** The ids of the repository schemas the tables of a mapper use (stored data or the data of an open node). */
    List<String> getRepositorySchemaIds(Object data);
}
