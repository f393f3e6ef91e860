// Stand-in for the host's components service: hands out the components factory.
package org.talend.core.model.components;

import org.talend.core.IService;

public interface IComponentsService extends IService {

    IComponentsFactory getComponentsFactory();
}
