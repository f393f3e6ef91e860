// Stand-in for the host's service register: finds services declared on the extension point
// org.talend.core.runtime.service (element Service, attributes serviceId and class) and keeps one instance each.
package org.talend.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.commons.exception.ExceptionHandler;

public class GlobalServiceRegister {

    public static final String SERVICE_POINT = "org.talend.core.runtime.service"; //$NON-NLS-1$

    private static final GlobalServiceRegister INSTANCE = new GlobalServiceRegister();

    private final Map<Class<?>, Object> services = new HashMap<>();

    public static GlobalServiceRegister getDefault() {
        return INSTANCE;
    }

    public boolean isServiceRegistered(Class<?> klass) {
        return findService(klass) != null || services.get(klass) != null;
    }

    public <T> T getService(Class<T> klass) {
        synchronized (services) {
            Object service = services.get(klass);
            if (service == null) {
                IConfigurationElement element = findService(klass);
                if (element == null) {
                    return null;
                }
                try {
                    service = element.createExecutableExtension("class"); //$NON-NLS-1$
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                    return null;
                }
                services.put(klass, service);
            }
            return klass.cast(service);
        }
    }

    /** Registers a service instance directly, as the host does for services it builds itself. */
    public void registerService(Class<?> klass, Object service) {
        synchronized (services) {
            services.put(klass, service);
        }
    }

    private IConfigurationElement findService(Class<?> klass) {
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(SERVICE_POINT)) {
            if (klass.getName().equals(element.getAttribute("serviceId"))) { //$NON-NLS-1$
                return element;
            }
        }
        return null;
    }
}
