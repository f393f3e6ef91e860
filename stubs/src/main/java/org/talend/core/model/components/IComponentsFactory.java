// Stand-in for the host's components factory, which knows every installed component.
package org.talend.core.model.components;

import java.util.Collection;

public interface IComponentsFactory {

    IComponent get(String name, String type);

    Collection<IComponent> getComponents();

    /** The installed components, read when needed (the factory's components). */
    default Collection<IComponent> readComponents() {
        return getComponents();
    }
}
