// Stand-in for the host's components factory provider. The host loads the installed components from their
// descriptor files; this one holds the components registered with it and, for any other name, makes a plain
// component of that name and type once.
package org.talend.core.ui.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.components.IComponentsFactory;

public final class ComponentsFactoryProvider {

    private static final ComponentsFactory INSTANCE = new ComponentsFactory();

    private ComponentsFactoryProvider() {
    }

    public static ComponentsFactory getInstance() {
        return INSTANCE;
    }

    public static class ComponentsFactory implements IComponentsFactory {

        private final Map<String, IComponent> components = new LinkedHashMap<String, IComponent>();

        /** Whether the components are being read: never here, they are registered with the factory. */
        public boolean isInitializing() {
            return false;
        }

        private final java.util.Set<IComponent> hiddenUnified = new java.util.HashSet<IComponent>();

        public synchronized void register(IComponent component) {
            components.put(component.getName() + '/' + component.getType(), component);
        }

        @Override
        public synchronized IComponent get(String name, String type) {
            return components.computeIfAbsent(name + '/' + type, key -> new BasicComponent(name, type));
        }

        /** The component of that name among the standard (DI) components. */
        public IComponent get(String name) {
            return get(name, ComponentCategory.CATEGORY_4_DI.getName());
        }

        /** Hides a component that a unified component stands for in the palette. */
        public synchronized void hideUnifiedComponent(IComponent component) {
            hiddenUnified.add(component);
        }

        public synchronized boolean isHideUnifiedComponent(IComponent component) {
            return hiddenUnified.contains(component);
        }

        @Override
        public synchronized Collection<IComponent> getComponents() {
            return new ArrayList<IComponent>(components.values());
        }
    }
}
