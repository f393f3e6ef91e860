// Stand-in for the host's registry of contract resolvers: the classes declared on the extension point
// org.talend.designer.core.apiContractRepositoryResolver (element resolver, attribute class), asked in turn.
package org.talend.designer.core.apifirst;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.process.INode;

public final class ApiContractRepositoryResolverRegistry {

    public static final String EXTENSION_POINT = "org.talend.designer.core.apiContractRepositoryResolver"; //$NON-NLS-1$

    private ApiContractRepositoryResolverRegistry() {
    }

    /** The first contract a registered resolver gives for the node, or null. */
    public static ApiContractRepositoryContent resolve(INode node) {
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(EXTENSION_POINT)) {
            try {
                ApiContractRepositoryResolver resolver = (ApiContractRepositoryResolver) element
                        .createExecutableExtension("class"); //$NON-NLS-1$
                ApiContractRepositoryContent content = resolver.resolve(node);
                if (content != null) {
                    return content;
                }
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
        }
        return null;
    }
}
