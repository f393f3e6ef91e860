// Stand-in for the host's reader of the node-replacement extensions: reads the point
// org.talend.core.replaceNodesInProcess (element "provider", attribute "class") from the extension registry.
package org.talend.core.model.process;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public final class ReplaceNodesInProcessProvider {

    public static final String EXTENSION_POINT_ID = "org.talend.core.replaceNodesInProcess"; //$NON-NLS-1$

    private ReplaceNodesInProcessProvider() {
    }

    public static List<IReplaceNodeInProcess> findReplaceNodesProvider() {
        List<IReplaceNodeInProcess> found = new ArrayList<IReplaceNodeInProcess>();
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
            try {
                found.add((IReplaceNodeInProcess) element.createExecutableExtension("class")); //$NON-NLS-1$
            } catch (CoreException e) {
                // a provider that cannot be built is left out
            }
        }
        return found;
    }
}
