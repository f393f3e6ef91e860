// Stand-in for an OSGi bundle of the host (no framework): a part's class-path root, its manifest headers,
// its entries, and a context whose services live in memory.
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

public class HostBundle implements Bundle {

    private final long id;

    private final String symbolicName;

    private final Manifest manifest;

    private final String root;

    private final String entryRoot;

    private final List<String> packages;

    private final HostBundleContext context = new HostBundleContext(this);

    private int state = RESOLVED;

    private BundleActivator activator;

    HostBundle(long id, String symbolicName, Manifest manifest, String root, String entryRoot, List<String> packages) {
        this.id = id;
        this.symbolicName = symbolicName;
        this.manifest = manifest;
        this.root = root;
        this.entryRoot = entryRoot;
        this.packages = packages;
    }

    public String getRoot() {
        return root;
    }

    public List<String> getPackages() {
        return packages;
    }

    public String getHeader(String name) {
        return manifest.getMainAttributes().getValue(name);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void start(int options) throws BundleException {
        start();
    }

    /** Starts the bundle's Bundle-Activator, if it has one. */
    @Override
    public synchronized void start() throws BundleException {
        if (state == ACTIVE) {
            return;
        }
        state = STARTING;
        String activatorName = getHeader("Bundle-Activator"); //$NON-NLS-1$
        try {
            if (activatorName != null) {
                activator = (BundleActivator) Class.forName(activatorName.trim()).getDeclaredConstructor().newInstance();
                activator.start(context);
            }
            state = ACTIVE;
        } catch (Exception e) {
            state = RESOLVED;
            throw new BundleException("Cannot start " + symbolicName, e); //$NON-NLS-1$
        }
    }

    @Override
    public void stop(int options) throws BundleException {
        stop();
    }

    @Override
    public synchronized void stop() throws BundleException {
        try {
            if (activator != null && state == ACTIVE) {
                activator.stop(context);
            }
        } catch (Exception e) {
            throw new BundleException("Cannot stop " + symbolicName, e); //$NON-NLS-1$
        } finally {
            activator = null;
            state = RESOLVED;
        }
    }

    @Override
    public void update(InputStream input) throws BundleException {
        throw new BundleException("update is not supported"); //$NON-NLS-1$
    }

    @Override
    public void update() throws BundleException {
        throw new BundleException("update is not supported"); //$NON-NLS-1$
    }

    @Override
    public void uninstall() throws BundleException {
        throw new BundleException("uninstall is not supported"); //$NON-NLS-1$
    }

    @Override
    public Dictionary<String, String> getHeaders() {
        Hashtable<String, String> headers = new Hashtable<>();
        manifest.getMainAttributes().forEach((k, v) -> headers.put(k.toString(), v.toString()));
        return headers;
    }

    @Override
    public Dictionary<String, String> getHeaders(String locale) {
        return getHeaders();
    }

    @Override
    public long getBundleId() {
        return id;
    }

    @Override
    public String getLocation() {
        return root;
    }

    @Override
    public ServiceReference<?>[] getRegisteredServices() {
        return HostBundleContext.registeredBy(this);
    }

    @Override
    public ServiceReference<?>[] getServicesInUse() {
        return null;
    }

    @Override
    public boolean hasPermission(Object permission) {
        return true;
    }

    @Override
    public URL getResource(String name) {
        return HostBundle.class.getClassLoader().getResource(strip(name));
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return HostBundle.class.getClassLoader().getResources(strip(name));
    }

    @Override
    public String getSymbolicName() {
        return symbolicName;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /** The entry of this bundle's own root, or null. */
    @Override
    public URL getEntry(String path) {
        try {
            URL url = new URL(entryRoot + strip(path));
            if (url.getProtocol().equals("file")) { //$NON-NLS-1$
                return new File(url.toURI()).exists() ? url : null;
            }
            try (InputStream in = url.openStream()) {
                return url;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Enumeration<String> getEntryPaths(String path) {
        String prefix = strip(path);
        if (!prefix.isEmpty() && !prefix.endsWith("/")) { //$NON-NLS-1$
            prefix += "/"; //$NON-NLS-1$
        }
        List<String> result = new ArrayList<>();
        for (String entry : entries()) {
            if (entry.startsWith(prefix) && !entry.equals(prefix)) {
                String rest = entry.substring(prefix.length());
                int slash = rest.indexOf('/');
                String child = prefix + (slash < 0 ? rest : rest.substring(0, slash + 1));
                if (!result.contains(child)) {
                    result.add(child);
                }
            }
        }
        return result.isEmpty() ? null : Collections.enumeration(result);
    }

    @Override
    public Enumeration<URL> findEntries(String path, String filePattern, boolean recurse) {
        String prefix = strip(path);
        if (!prefix.isEmpty() && !prefix.endsWith("/")) { //$NON-NLS-1$
            prefix += "/"; //$NON-NLS-1$
        }
        Pattern pattern = filePattern == null ? null
                : Pattern.compile(filePattern.replace(".", "\\.").replace("*", ".*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        List<URL> result = new ArrayList<>();
        for (String entry : entries()) {
            if (!entry.startsWith(prefix) || entry.endsWith("/")) { //$NON-NLS-1$
                continue;
            }
            String rest = entry.substring(prefix.length());
            if (!recurse && rest.contains("/")) { //$NON-NLS-1$
                continue;
            }
            String name = rest.substring(rest.lastIndexOf('/') + 1);
            if (pattern == null || pattern.matcher(name).matches()) {
                URL url = getEntry(entry);
                if (url != null) {
                    result.add(url);
                }
            }
        }
        return result.isEmpty() ? null : Collections.enumeration(result);
    }

    /** Every entry path of this bundle's root, folders ending with '/'. */
    private List<String> entries() {
        List<String> result = new ArrayList<>();
        try {
            if (entryRoot.startsWith("file:")) { //$NON-NLS-1$
                Path base = Paths.get(new URI(entryRoot));
                try (Stream<Path> walk = Files.walk(base)) {
                    walk.filter(p -> !p.equals(base)).forEach(p -> {
                        String rel = base.relativize(p).toString().replace(File.separatorChar, '/');
                        result.add(Files.isDirectory(p) ? rel + "/" : rel); //$NON-NLS-1$
                    });
                }
            } else if (entryRoot.startsWith("jar:file:")) { //$NON-NLS-1$
                int bang = entryRoot.indexOf("!/"); //$NON-NLS-1$
                String inner = entryRoot.substring(bang + 2);
                try (JarFile jar = new JarFile(new File(new URI(entryRoot.substring(4, bang))))) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(inner)) {
                            result.add(name.substring(inner.length()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // no entries
        }
        return result;
    }

    private static String strip(String path) {
        String p = path == null ? "" : path; //$NON-NLS-1$
        while (p.startsWith("/")) { //$NON-NLS-1$
            p = p.substring(1);
        }
        return p;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public BundleContext getBundleContext() {
        return context;
    }

    @Override
    public Map<X509Certificate, List<X509Certificate>> getSignerCertificates(int signersType) {
        return Collections.emptyMap();
    }

    @Override
    public Version getVersion() {
        String v = getHeader("Bundle-Version"); //$NON-NLS-1$
        try {
            return v == null ? Version.emptyVersion : Version.parseVersion(v.trim());
        } catch (IllegalArgumentException e) {
            return Version.emptyVersion;
        }
    }

    @Override
    public <A> A adapt(Class<A> type) {
        return null;
    }

    /** A file in this bundle's data folder (under the java temp folder). */
    @Override
    public File getDataFile(String filename) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "host-bundle-data/" + symbolicName); //$NON-NLS-1$ //$NON-NLS-2$
        dir.mkdirs();
        return new File(dir, filename);
    }

    @Override
    public int compareTo(Bundle o) {
        return Long.compare(id, o.getBundleId());
    }

    @Override
    public String toString() {
        return symbolicName + " [" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
