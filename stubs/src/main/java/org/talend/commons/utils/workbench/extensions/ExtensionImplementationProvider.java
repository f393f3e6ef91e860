// Stand-in for the host's extension reader: builds one object per element of the given name contributed on
// the given extension point of the registry.
package org.talend.commons.utils.workbench.extensions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;

public abstract class ExtensionImplementationProvider<I> {

    private final IExtensionPointLimiter extensionPointLimiter;

    public ExtensionImplementationProvider(IExtensionPointLimiter extensionPointLimiter) {
        this.extensionPointLimiter = extensionPointLimiter;
    }

    /** The object for one element, or null to leave the element out. */
    protected abstract I createImplementation(IExtension extension, IExtensionPointLimiter extensionPointLimiter,
            IConfigurationElement configurationElement);

    /** The objects of every contributed element, in registry order; empty when the point has none. */
    public List<I> createInstances() {
        List<I> instances = new ArrayList<>();
        IExtensionPoint point = host.Registry.get().getExtensionPoint(extensionPointLimiter.getExtensionId());
        if (point == null) {
            return instances;
        }
        for (IExtension extension : point.getExtensions()) {
            for (IConfigurationElement element : extension.getConfigurationElements()) {
                String name = extensionPointLimiter.getConfigurationElementName();
                if (name == null || name.equals(element.getName())) {
                    I instance = createImplementation(extension, extensionPointLimiter, element);
                    if (instance != null) {
                        instances.add(instance);
                    }
                }
            }
        }
        return instances;
    }
}
