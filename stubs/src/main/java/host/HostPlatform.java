// Stand-in for the OSGi framework's part in starting the Eclipse runtime (no framework here): gives the real
// org.eclipse.equinox.common, equinox.preferences, core.runtime and core.resources bundles the framework services
// they look for (the system bundle's wiring answering bundle look-ups, the environment info, a log writing to the
// standard error, the instance location: the workspace folder) and starts them, so Platform.getBundle,
// Platform.getLocation and ResourcesPlugin.getWorkspace work. Once per program: the Eclipse workspace stays where it was first opened.
package host;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.equinox.log.ExtendedLogService;
import org.eclipse.equinox.log.Logger;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.resource.Requirement;

public final class HostPlatform {

    private static Bundle systemBundle;

    private static boolean started;

    private HostPlatform() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(HostPlatform.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /** The system bundle: its wiring finds the bundles of a symbolic name (osgi.identity requirements). */
    static synchronized Bundle systemBundle() {
        if (systemBundle == null) {
            FrameworkWiring wiring = proxy(FrameworkWiring.class, (p, m, a) -> {
                if (!"findProviders".equals(m.getName())) { //$NON-NLS-1$
                    return null;
                }
                Filter filter = FrameworkUtil.createFilter(((Requirement) a[0]).getDirectives().get("filter")); //$NON-NLS-1$
                List<BundleCapability> found = new ArrayList<>();
                for (HostBundle b : Bundles.all()) {
                    Hashtable<String, Object> identity = new Hashtable<>();
                    identity.put("osgi.identity", b.getSymbolicName()); //$NON-NLS-1$
                    identity.put("type", "osgi.bundle"); //$NON-NLS-1$ //$NON-NLS-2$
                    identity.put("version", b.getVersion()); //$NON-NLS-1$
                    if (filter.matches(identity)) {
                        BundleRevision revision = proxy(BundleRevision.class,
                                (p2, m2, a2) -> "getBundle".equals(m2.getName()) ? b : null); //$NON-NLS-1$
                        found.add(proxy(BundleCapability.class,
                                (p3, m3, a3) -> "getRevision".equals(m3.getName()) ? revision : null)); //$NON-NLS-1$
                    }
                }
                return found;
            });
            systemBundle = proxy(Bundle.class, (p, m, a) -> {
                switch (m.getName()) {
                case "adapt": //$NON-NLS-1$
                    return a[0] == FrameworkWiring.class ? wiring : null;
                case "getSymbolicName": //$NON-NLS-1$
                    return "system.bundle"; //$NON-NLS-1$
                case "getState": //$NON-NLS-1$
                    return Bundle.ACTIVE;
                case "getBundleId": //$NON-NLS-1$
                    return 0L;
                default:
                    return null;
                }
            });
        }
        return systemBundle;
    }

    /** Starts the Eclipse runtime with its instance location at the workspace folder; once. */
    public static synchronized void start(File workspace) {
        if (started) {
            return;
        }
        started = true;
        try {
            URL url = workspace.getAbsoluteFile().toURI().toURL();
            // the platform properties the framework would set (Platform.getOS(), getWS(), getOSArch())
            String osName = System.getProperty("os.name", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
            boolean windows = osName.startsWith("windows"); //$NON-NLS-1$
            boolean mac = osName.startsWith("mac"); //$NON-NLS-1$
            System.setProperty("osgi.os", System.getProperty("osgi.os", windows ? "win32" : mac ? "macosx" : "linux")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            System.setProperty("osgi.ws", System.getProperty("osgi.ws", windows ? "win32" : mac ? "cocoa" : "gtk")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            String arch = System.getProperty("os.arch"); //$NON-NLS-1$
            System.setProperty("osgi.arch", System.getProperty("osgi.arch", "amd64".equals(arch) ? "x86_64" : arch)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            HostBundle common = Bundles.get("org.eclipse.equinox.common"); //$NON-NLS-1$
            common.getBundleContext().registerService(EnvironmentInfo.class.getName(), proxy(EnvironmentInfo.class,
                    (p, m, a) -> m.getReturnType() == String[].class ? new String[0] : m.getReturnType() == boolean.class ? false : null), null);
            Hashtable<String, Object> props = new Hashtable<>();
            props.put("type", "osgi.instance.area"); //$NON-NLS-1$ //$NON-NLS-2$
            props.put("url", url.toString()); //$NON-NLS-1$
            common.getBundleContext().registerService(Location.class.getName(), proxy(Location.class, (p, m, a) -> {
                switch (m.getName()) {
                case "getURL": //$NON-NLS-1$
                case "getDefault": //$NON-NLS-1$
                    return url;
                case "isSet": //$NON-NLS-1$
                case "lock": //$NON-NLS-1$
                case "isLocked": //$NON-NLS-1$
                    return true;
                case "isReadOnly": //$NON-NLS-1$
                case "set": //$NON-NLS-1$
                    return false;
                case "getDataArea": //$NON-NLS-1$
                    return new URL(url, (String) a[0]);
                default:
                    return null;
                }
            }), props);
            Logger logger = proxy(Logger.class, (p, m, a) -> {
                if ("log".equals(m.getName()) && a.length == 4) { //$NON-NLS-1$
                    System.err.println(a[2] + (a[3] == null ? "" : ": " + a[3])); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return m.getReturnType() == boolean.class ? true : null;
            });
            common.getBundleContext().registerService(ExtendedLogService.class.getName(), proxy(ExtendedLogService.class,
                    (p, m, a) -> m.getReturnType() == boolean.class ? true : m.getReturnType().isInstance(logger) ? logger : null), null);
            // the preferences service finds the preference scopes (project, instance...) in the registry service
            common.getBundleContext().registerService(org.eclipse.core.runtime.IExtensionRegistry.class.getName(), Registry.get(),
                    null);
            // the workspace listens to content type changes; the framework would start the manager as a component
            common.getBundleContext().registerService(org.eclipse.core.runtime.content.IContentTypeManager.class.getName(),
                    org.eclipse.core.internal.content.ContentTypeManager.getInstance(), null);
            common.start();
            Bundles.get("org.eclipse.equinox.preferences").start(); //$NON-NLS-1$
            Bundles.get("org.eclipse.core.runtime").start(); //$NON-NLS-1$
            Bundles.get("org.eclipse.core.resources").start(); //$NON-NLS-1$
            // team providers (a part that maps projects to its storage brings org.eclipse.team.core on the class path)
            HostBundle team = Bundles.get("org.eclipse.team.core"); //$NON-NLS-1$
            if (team != null) {
                team.start();
            }
            // secure storage (a part that keeps passwords there brings org.eclipse.equinox.security on the class path)
            HostBundle security = Bundles.get("org.eclipse.equinox.security"); //$NON-NLS-1$
            if (security != null) {
                security.start();
            }
            // the compare plug-in needs the preferences: when the parts were started first, it starts now
            HostBundle compare = Bundles.get("org.eclipse.compare"); //$NON-NLS-1$
            if (compare != null) {
                compare.start();
            }
        } catch (Exception e) {
            System.err.println("Cannot start the Eclipse runtime: " + e + ": " + e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
