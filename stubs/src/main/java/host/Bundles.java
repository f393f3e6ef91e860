// Stand-in for the host's bundle layer (no OSGi framework): one bundle per class-path root holding a
// META-INF/MANIFEST.MF with a Bundle-SymbolicName, plus the extra bundles a root lists in
// META-INF/bundles/*.MF (Bundle-SymbolicName, Bundle-Activator, Host-Packages: package prefixes of its
// classes, Host-Entries: the folder of the root holding its plugin.xml, messages.properties and icons).
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

public final class Bundles {

    private static List<HostBundle> bundles;

    private Bundles() {
    }

    /** Every bundle on the class path, in class-path order. */
    public static synchronized List<HostBundle> all() {
        if (bundles == null) {
            List<HostBundle> found = new ArrayList<>();
            try {
                Enumeration<URL> manifests = Bundles.class.getClassLoader().getResources("META-INF/MANIFEST.MF"); //$NON-NLS-1$
                while (manifests.hasMoreElements()) {
                    URL url = manifests.nextElement();
                    String s = url.toString();
                    String root = s.substring(0, s.length() - "META-INF/MANIFEST.MF".length()); //$NON-NLS-1$
                    Manifest mf = read(url);
                    String name = symbolicName(mf);
                    if (name == null) {
                        continue;
                    }
                    found.add(new HostBundle(found.size() + 1, name, mf, root, root, Collections.emptyList()));
                    for (Map.Entry<String, Manifest> extra : extraManifests(root).entrySet()) {
                        Manifest emf = extra.getValue();
                        String entries = emf.getMainAttributes().getValue("Host-Entries"); //$NON-NLS-1$
                        String packages = emf.getMainAttributes().getValue("Host-Packages"); //$NON-NLS-1$
                        List<String> prefixes = new ArrayList<>();
                        if (packages != null) {
                            for (String p : packages.split(",")) { //$NON-NLS-1$
                                prefixes.add(p.trim());
                            }
                        }
                        String entryRoot = entries == null ? root : root + (entries.endsWith("/") ? entries : entries + "/"); //$NON-NLS-1$ //$NON-NLS-2$
                        found.add(new HostBundle(found.size() + 1, symbolicName(emf), emf, root, entryRoot, prefixes));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            bundles = found;
        }
        return bundles;
    }

    public static HostBundle get(String symbolicName) {
        for (HostBundle b : all()) {
            if (b.getSymbolicName().equals(symbolicName)) {
                return b;
            }
        }
        return null;
    }

    public static HostBundle get(long id) {
        for (HostBundle b : all()) {
            if (b.getBundleId() == id) {
                return b;
            }
        }
        return null;
    }

    /** The bundle holding the class: the one of its class-path root whose package prefix fits best. */
    public static HostBundle of(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        CodeSource cs = clazz.getProtectionDomain().getCodeSource();
        if (cs == null || cs.getLocation() == null) {
            return null;
        }
        String root = rootOf(cs.getLocation());
        String pkg = clazz.getPackageName();
        HostBundle best = null;
        int bestLength = -1;
        for (HostBundle b : all()) {
            if (!rootOf(b.getRoot()).equals(root)) {
                continue;
            }
            if (b.getPackages().isEmpty()) {
                if (bestLength < 0) {
                    best = b;
                    bestLength = 0;
                }
                continue;
            }
            for (String prefix : b.getPackages()) {
                if ((pkg.equals(prefix) || pkg.startsWith(prefix + ".")) && prefix.length() > bestLength) { //$NON-NLS-1$
                    best = b;
                    bestLength = prefix.length();
                }
            }
        }
        return best;
    }

    private static String rootOf(URL location) {
        String s = location.toString();
        if (s.endsWith(".jar")) { //$NON-NLS-1$
            s = "jar:" + s + "!/"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return rootOf(s);
    }

    private static String rootOf(String s) {
        try {
            if (s.startsWith("file:")) { //$NON-NLS-1$
                return Paths.get(new URI(s)).toAbsolutePath().normalize().toString();
            }
        } catch (Exception e) {
            // keep the plain form
        }
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s; //$NON-NLS-1$
    }

    private static Map<String, Manifest> extraManifests(String root) throws IOException {
        Map<String, Manifest> result = new LinkedHashMap<>();
        if (!root.startsWith("file:")) { //$NON-NLS-1$
            return result;
        }
        Path dir;
        try {
            dir = Paths.get(new URI(root)).resolve("META-INF/bundles"); //$NON-NLS-1$
        } catch (Exception e) {
            return result;
        }
        if (!Files.isDirectory(dir)) {
            return result;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.MF")) { //$NON-NLS-1$
            for (Path f : files) {
                result.put(f.getFileName().toString(), read(f.toUri().toURL()));
            }
        }
        return result;
    }

    private static Manifest read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new Manifest(in);
        }
    }

    private static String symbolicName(Manifest mf) {
        String name = mf.getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
        if (name == null) {
            return null;
        }
        int semi = name.indexOf(';');
        return (semi < 0 ? name : name.substring(0, semi)).trim();
    }
}
