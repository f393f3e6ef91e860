// Stand-in for the host's components service implementation: the components factory of the provider.
package org.talend.core.ui.component;

import org.talend.core.model.components.IComponentsFactory;
import org.talend.core.model.components.IComponentsService;

public class ComponentsService implements IComponentsService {

    @Override
    public IComponentsFactory getComponentsFactory() {
        return ComponentsFactoryProvider.getInstance();
    }
}
