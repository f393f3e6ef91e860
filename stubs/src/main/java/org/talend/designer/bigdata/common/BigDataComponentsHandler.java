// Stand-in for the host's palette filter of a big-data job type: keeps the components of its category.
package org.talend.designer.bigdata.common;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.components.IComponentsHandler;

public abstract class BigDataComponentsHandler implements IComponentsHandler {

    @Override
    public List<IComponent> filterComponents(List<IComponent> components) {
        List<IComponent> kept = new ArrayList<IComponent>();
        String type = extractComponentsCategory().getName();
        for (IComponent component : components) {
            if (type.equals(component.getType())) {
                kept.add(component);
            }
        }
        return kept;
    }
}
