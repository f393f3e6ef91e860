// Stand-in for the host's service of generic (component-framework) types, as far as the parts call it.
package org.talend.core.runtime.services;

import java.util.List;

import org.talend.core.IService;

public interface IGenericService extends IService {

    /** The names of the repository types the component framework adds. */
    List<String> getGenericTypeNames();
}
