// Stand-in for the OSGi framework's part in bringing up the Eclipse workspace: with no framework on the one class
// path, it hands the runtime bundles the services a framework would give them (environment, instance location,
// log, extension registry, bundle lookup) and starts jobs, preferences, runtime and resources, so that
// ResourcesPlugin.getWorkspace() serves a real Eclipse workspace rooted at the host's workspace folder, where each
// project folder is named by the project's technical label.
package host;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.equinox.log.ExtendedLogService;
import org.eclipse.equinox.log.Logger;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.resource.Requirement;

public final class EclipseWorkspace {

    private static final String[] BUNDLES = { "org.eclipse.equinox.common", "org.eclipse.core.jobs", //$NON-NLS-1$ //$NON-NLS-2$
            "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype", "org.eclipse.core.runtime", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "org.eclipse.core.filesystem", "org.eclipse.core.resources" }; //$NON-NLS-1$ //$NON-NLS-2$

    private static IWorkspace workspace;

    private EclipseWorkspace() {
    }

    /** Starts the workspace on the host's workspace folder (once) and returns it. */
    public static synchronized IWorkspace start() {
        if (workspace != null) {
            return workspace;
        }
        Launcher.start();
        File root = Workspace.getRoot();
        root.mkdirs();
        setDefault("osgi.os", "linux"); //$NON-NLS-1$ //$NON-NLS-2$
        setDefault("osgi.ws", "gtk"); //$NON-NLS-1$ //$NON-NLS-2$
        setDefault("osgi.arch", System.getProperty("os.arch").contains("64") && System.getProperty("os.arch").startsWith("a") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                ? "aarch64" : "x86_64"); //$NON-NLS-1$ //$NON-NLS-2$
        setDefault("osgi.nl", "en_US"); //$NON-NLS-1$ //$NON-NLS-2$
        HostBundle runtime = bundle("org.eclipse.core.runtime"); //$NON-NLS-1$
        BundleContext context = runtime.getBundleContext();
        try {
            context.registerService(EnvironmentInfo.class.getName(), environment(), null);
            context.registerService(ExtendedLogService.class.getName(), logService(), null);
            context.registerService(IExtensionRegistry.class.getName(), Registry.get(), null);
            Hashtable<String, Object> props = new Hashtable<>();
            URL url = root.toURI().toURL();
            props.put("type", Location.INSTANCE_AREA_TYPE); //$NON-NLS-1$
            props.put("url", url.toString()); //$NON-NLS-1$
            context.registerService(Location.class.getName(), instanceLocation(url), props);
            // the content type component of org.eclipse.core.contenttype, bound to the registry
            ContentTypeManager contentTypes = ContentTypeManager.getInstance();
            contentTypes.addRegistryChangeListener(Registry.get());
            context.registerService(IContentTypeManager.class.getName(), contentTypes, null);
            for (String name : BUNDLES) {
                HostBundle b = bundle(name);
                if (b == runtime) {
                    new PlatformActivator().start(runtimeContext(runtime));
                } else {
                    b.start();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the Eclipse workspace in " + root, e); //$NON-NLS-1$
        }
        workspace = ResourcesPlugin.getWorkspace();
        return workspace;
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    private static HostBundle bundle(String name) {
        for (HostBundle b : Bundles.all()) {
            if (b.getSymbolicName().equals(name)) {
                return b;
            }
        }
        throw new IllegalStateException("No bundle " + name + " on the class path"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** An object of that interface: Object methods by identity, the others by the handler. */
    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(EclipseWorkspace.class.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                case "hashCode": //$NON-NLS-1$
                    return System.identityHashCode(p);
                case "equals": //$NON-NLS-1$
                    return p == args[0];
                default:
                    return type.getSimpleName();
                }
            }
            return handler.invoke(p, m, args);
        });
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object environment() {
        return proxy(EnvironmentInfo.class, (p, m, args) -> {
            switch (m.getName()) {
            case "getOS": //$NON-NLS-1$
                return System.getProperty("osgi.os"); //$NON-NLS-1$
            case "getWS": //$NON-NLS-1$
                return System.getProperty("osgi.ws"); //$NON-NLS-1$
            case "getOSArch": //$NON-NLS-1$
                return System.getProperty("osgi.arch"); //$NON-NLS-1$
            case "getNL": //$NON-NLS-1$
                return System.getProperty("osgi.nl"); //$NON-NLS-1$
            case "getProperty": //$NON-NLS-1$
                return System.getProperty((String) args[0]);
            case "setProperty": //$NON-NLS-1$
                return System.setProperty((String) args[0], (String) args[1]);
            case "inDevelopmentMode": //$NON-NLS-1$
            case "inDebugMode": //$NON-NLS-1$
                return false;
            default:
                return new String[0];
            }
        });
    }

    /** Errors and warnings of the platform go to the standard error stream. */
    private static Object logService() {
        Object logger = proxy(Logger.class, (p, m, args) -> {
            if (m.getName().equals("isLoggable")) { //$NON-NLS-1$
                return true;
            }
            if (m.getName().equals("log") && args != null) { //$NON-NLS-1$
                Integer level = null;
                String message = null;
                Throwable error = null;
                for (Object arg : args) {
                    if (arg instanceof Integer && level == null) {
                        level = (Integer) arg;
                    } else if (arg instanceof String) {
                        message = (String) arg;
                    } else if (arg instanceof Throwable) {
                        error = (Throwable) arg;
                    }
                }
                if (level != null && level <= 2) {
                    System.err.println("[workspace] " + message + (error == null ? "" : ": " + error)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
        return proxy(ExtendedLogService.class, (p, m, args) -> {
            if (m.getName().equals("getLogger")) { //$NON-NLS-1$
                return logger;
            }
            if (m.getReturnType() == boolean.class) {
                return Boolean.TRUE;
            }
            return call(logger, Logger.class.getMethod(m.getName(), m.getParameterTypes()), args);
        });
    }

    private static Object instanceLocation(URL url) {
        return proxy(Location.class, (p, m, args) -> {
            switch (m.getName()) {
            case "getURL": //$NON-NLS-1$
            case "getDefault": //$NON-NLS-1$
                return url;
            case "isSet": //$NON-NLS-1$
            case "lock": //$NON-NLS-1$
            case "isLocked": //$NON-NLS-1$
                return true;
            case "isReadOnly": //$NON-NLS-1$
            case "allowsDefault": //$NON-NLS-1$
            case "set": //$NON-NLS-1$
                return false;
            case "getDataArea": //$NON-NLS-1$
                return new URL(url, (String) args[0]);
            case "createLocation": //$NON-NLS-1$
                return p;
            default:
                return null;
            }
        });
    }

    /**
     * The runtime's own context, as a framework hands it: its bundle answers active, and the system bundle gives the
     * wiring through which the platform finds bundles by name.
     */
    private static BundleContext runtimeContext(HostBundle runtime) {
        BundleContext real = runtime.getBundleContext();
        Object active = proxy(Bundle.class, (p, m, args) -> m.getName().equals("getState") ? Bundle.ACTIVE : call(runtime, m, args)); //$NON-NLS-1$
        Object wiring = proxy(FrameworkWiring.class, (p, m, args) -> {
            if (!m.getName().equals("findProviders")) { //$NON-NLS-1$
                return null;
            }
            Filter filter = FrameworkUtil.createFilter(((Requirement) args[0]).getDirectives().get("filter")); //$NON-NLS-1$
            List<Object> capabilities = new ArrayList<>();
            for (HostBundle b : Bundles.all()) {
                Map<String, Object> attributes = new HashMap<>();
                attributes.put("osgi.identity", b.getSymbolicName()); //$NON-NLS-1$
                attributes.put("bundle-version", b.getVersion()); //$NON-NLS-1$
                attributes.put("type", "osgi.bundle"); //$NON-NLS-1$ //$NON-NLS-2$
                if (filter.matches(attributes)) {
                    Object revision = proxy(BundleRevision.class, (p2, m2, a2) -> m2.getName().equals("getBundle") ? b : null); //$NON-NLS-1$
                    capabilities.add(proxy(BundleCapability.class, (p3, m3, a3) -> m3.getName().equals("getRevision") //$NON-NLS-1$
                            || m3.getName().equals("getResource") ? revision : null)); //$NON-NLS-1$
                }
            }
            return capabilities;
        });
        Bundle system = bundle("org.eclipse.osgi"); //$NON-NLS-1$
        Object systemBundle = proxy(Bundle.class, (p, m, args) -> m.getName().equals("adapt") //$NON-NLS-1$
                && args[0] == FrameworkWiring.class ? wiring : call(system, m, args));
        return (BundleContext) proxy(BundleContext.class, (p, m, args) -> {
            if (m.getName().equals("getBundle") && args == null) { //$NON-NLS-1$
                return active;
            }
            if (m.getName().equals("getBundle") && args[0] instanceof String) { //$NON-NLS-1$
                return systemBundle;
            }
            return call(real, m, args);
        });
    }
}
