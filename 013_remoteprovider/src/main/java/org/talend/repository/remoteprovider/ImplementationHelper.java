/*
 * Finds implementations contributed to the org.talend.repository.remoteprovider extension point
 * for the storage of a ProjectUrl. The storage is turned into a string and matched
 * case-insensitively against each element's "protocol" attribute. The first matching element then
 * creates the object named by its projectUrlCheck or repositoryFactory attribute. When nothing
 * matches, the result is null; when creation fails, a PersistenceException is thrown.
 */
package org.talend.repository.remoteprovider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.repository.model.IRepositoryFactory;

public class ImplementationHelper {

    private static final String EXTENSION_NAME = "org.talend.repository.remoteprovider"; //$NON-NLS-1$

    private static final String PROTOCOL = "protocol"; //$NON-NLS-1$

    private static final String PROJECT_URL_CHECK = "projectUrlCheck"; //$NON-NLS-1$

    private static final String REPOSITORY_FACTORY = "repositoryFactory"; //$NON-NLS-1$

    public static IProjectUrlCheck getProjectUrlCheck(ProjectUrl projectUrl) throws PersistenceException {
        // Returns null when no contribution matches the storage.
        return (IProjectUrlCheck) getInstance(projectUrl.getStorage().toString(), PROJECT_URL_CHECK);
    }

    public static IRepositoryFactory getRepositoryFactory(ProjectUrl projectUrl) throws PersistenceException {
        IRepositoryFactory factory = (IRepositoryFactory) getInstance(projectUrl.getStorage().toString(), REPOSITORY_FACTORY);
        if (factory != null) {
            // Lookup used toString() but the factory receives the enum constant name(); the two
            // differ only if the enum overrides toString.
            factory.setStorage(projectUrl.getStorage().name());
        }
        return factory;
    }

    private static IConfigurationElement getConfigurationElement(String protocol) {
        IExtensionPoint pt = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_NAME);
        IExtension[] extensions = pt.getExtensions();

        // Extensions and elements are scanned in registry order, so the first match wins and later
        // duplicates are ignored.
        for (IExtension extension : extensions) {
            IConfigurationElement[] configurationElements = extension.getConfigurationElements();
            for (IConfigurationElement configurationElement : configurationElements) {
                // An element without a protocol attribute gives null here and never matches.
                if (protocol.equalsIgnoreCase(configurationElement.getAttribute(PROTOCOL))) {
                    return configurationElement;
                }
            }
        }
        return null;
    }

    private static Object getInstance(String protocol, String propertyName) throws PersistenceException {
        try {
            IConfigurationElement element = getConfigurationElement(protocol);
            if (element == null) {
                return null;
            }
            // Instantiates the class named by the given attribute of the matched element.
            return element.createExecutableExtension(propertyName);
        } catch (CoreException e) {
            throw new PersistenceException("Unable to find implementation for protocol " + protocol);
        }
    }
}
