// Stand-in for the host's reader of one extension point: hands each element of the point's extensions to the
// subclass, which tells whether it knew the element.
package org.talend.core.utils;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;

public abstract class RegistryReader {

    private final String pluginId;

    private final String extensionPointId;

    /** The point pluginId.extensionPointId (the id a plug-in's plugin.xml gives its point, prefixed by the plug-in). */
    protected RegistryReader(String pluginId, String extensionPointId) {
        this.pluginId = pluginId;
        this.extensionPointId = extensionPointId;
    }

    /** Reads one element of the point; false for an element it does not know. */
    protected abstract boolean readElement(IConfigurationElement element);

    /** Reads every element of the point's extensions; an element the subclass does not know is reported. */
    public void readRegistry() {
        IExtensionPoint point = host.Registry.get().getExtensionPoint(pluginId, extensionPointId);
        if (point == null) {
            return;
        }
        for (IExtension extension : point.getExtensions()) {
            for (IConfigurationElement element : extension.getConfigurationElements()) {
                if (!readElement(element)) {
                    System.err.println("Unknown element " + element.getName() + " on " + point.getUniqueIdentifier() //$NON-NLS-1$ //$NON-NLS-2$
                            + " from " + extension.getContributor().getName()); //$NON-NLS-1$
                }
            }
        }
    }
}
