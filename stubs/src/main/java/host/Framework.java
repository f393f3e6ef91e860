// Starts the real OSGi framework (Equinox in OSGi Connect mode) on the one class path, in the host's place: each
// class-path root whose META-INF/MANIFEST.MF names a bundle is installed as a bundle whose classes come from the
// application class loader, and so is each META-INF/bundles/*.MF of a folder root (a second bundle of that root:
// Host-Packages are the package prefixes of its classes, Host-Entries the folder of its entries). The dependency
// headers are left out, so every bundle resolves. The runtime bundles start first, then every other bundle, so the
// extension registry reads every plugin.xml, Declarative Services and the event admin run and the activators start.
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.ModuleConnector;

public final class Framework {

    /** The bundles started before the others, in this order. */
    private static final String[] FIRST = { "org.eclipse.equinox.common", "org.apache.felix.scr", //$NON-NLS-1$ //$NON-NLS-2$
            "org.eclipse.equinox.event", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "org.eclipse.core.runtime", "org.eclipse.core.resources" }; //$NON-NLS-1$ //$NON-NLS-2$

    private static final String[] LEFT_OUT = { Constants.REQUIRE_BUNDLE, Constants.IMPORT_PACKAGE,
            Constants.DYNAMICIMPORT_PACKAGE, Constants.REQUIRE_CAPABILITY };

    /** The contents of the bundles, by location. */
    private static final Map<String, Content> CONTENTS = new LinkedHashMap<>();

    /** The installed bundles of each class-path root, with the package prefixes of their classes. */
    private static final Map<String, List<Object[]>> BY_ROOT = new HashMap<>();

    private static org.osgi.framework.launch.Framework framework;

    private Framework() {
    }

    /** The running framework's system context, or null before the start. */
    public static BundleContext context() {
        return framework == null ? null : framework.getBundleContext();
    }

    /**
     * Makes the framework with its instance location at the workspace folder, installs every bundle of the class path
     * and starts them; once per program.
     */
    static synchronized void start(File workspace) {
        if (framework != null) {
            return;
        }
        try {
            findBundles();
            Path storage = Files.createTempDirectory("host-osgi"); //$NON-NLS-1$
            Map<String, String> config = new HashMap<>();
            config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
            config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
            config.put("osgi.configuration.area", storage.toUri().toString()); //$NON-NLS-1$
            config.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString()); //$NON-NLS-1$
            ModuleConnector connector = new ModuleConnector() {

                @Override
                public void initialize(File storageFolder, Map<String, String> configuration) {
                }

                @Override
                public Optional<ConnectModule> connect(String location) {
                    Content content = CONTENTS.get(location);
                    return content == null ? Optional.empty() : Optional.of(() -> content);
                }

                @Override
                public Optional<BundleActivator> newBundleActivator() {
                    return Optional.empty();
                }
            };
            ConnectFrameworkFactory factory = ServiceLoader.load(ConnectFrameworkFactory.class, Framework.class.getClassLoader())
                    .iterator().next();
            org.osgi.framework.launch.Framework made = factory.newFramework(config, connector);
            made.init();
            List<Bundle> bundles = new ArrayList<>();
            for (Map.Entry<String, Content> e : CONTENTS.entrySet()) {
                try {
                    Bundle b = made.getBundleContext().installBundle(e.getKey());
                    bundles.add(b);
                    BY_ROOT.computeIfAbsent(e.getValue().root.getAbsolutePath(), k -> new ArrayList<>())
                            .add(new Object[] { b, e.getValue().packages });
                } catch (Exception ex) {
                    System.err.println("Cannot install " + e.getKey() + ": " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            framework = made;
            made.start();
            for (String name : FIRST) {
                for (Bundle b : bundles) {
                    if (name.equals(b.getSymbolicName())) {
                        start(b);
                    }
                }
            }
            // the workspace opens in the background: the bundles that use it on start wait for it
            org.osgi.util.tracker.ServiceTracker<?, ?> workspaceTracker = new org.osgi.util.tracker.ServiceTracker<>(
                    made.getBundleContext(), "org.eclipse.core.resources.IWorkspace", null); //$NON-NLS-1$
            workspaceTracker.open();
            workspaceTracker.waitForService(60000);
            workspaceTracker.close();
            for (Bundle b : bundles) {
                if (b.getHeaders("").get(Constants.FRAGMENT_HOST) == null) { //$NON-NLS-1$
                    start(b);
                }
            }
            // no application container runs: the workbench asks for the application's arguments
            made.getBundleContext().registerService(IApplicationContext.class,
                    (IApplicationContext) java.lang.reflect.Proxy.newProxyInstance(Framework.class.getClassLoader(),
                            new Class<?>[] { IApplicationContext.class },
                            (p, m, a) -> "getArguments".equals(m.getName()) //$NON-NLS-1$
                                    ? new HashMap<>(Map.of(IApplicationContext.APPLICATION_ARGS, new String[0]))
                                    : null),
                    null);
            registerGeneratedPackages();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the OSGi framework", e); //$NON-NLS-1$
        }
    }

    private static void start(Bundle b) {
        try {
            if (b.getState() != Bundle.ACTIVE) {
                b.start();
            }
        } catch (Exception e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.err.println("Cannot start " + b.getSymbolicName() + ": " + e.getMessage() + ": " + cause); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * The EMF models the parts declare on org.eclipse.emf.ecore.generated_package, for when EMF was loaded before the
     * framework ran (it reads the point itself only when it finds the platform running on its first use).
     */
    private static void registerGeneratedPackages() {
        for (org.eclipse.core.runtime.IConfigurationElement e : Registry.get()
                .getConfigurationElementsFor("org.eclipse.emf.ecore.generated_package")) { //$NON-NLS-1$
            String uri = e.getAttribute("uri"); //$NON-NLS-1$
            String className = e.getAttribute("class"); //$NON-NLS-1$
            if (uri == null || className == null || !e.getContributor().getName().startsWith("org.talend.") //$NON-NLS-1$
                    || EPackage.Registry.INSTANCE.containsKey(uri)) {
                continue;
            }
            EPackage.Registry.INSTANCE.put(uri, new EPackage.Descriptor() {

                @Override
                public EPackage getEPackage() {
                    try {
                        return (EPackage) Class.forName(className).getField("eINSTANCE").get(null); //$NON-NLS-1$
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalStateException(ex);
                    }
                }

                @Override
                public EFactory getEFactory() {
                    return getEPackage().getEFactoryInstance();
                }
            });
        }
    }

    /** The installed bundle of that symbolic name, or null; the framework is started on first use. */
    public static Bundle bundle(String symbolicName) {
        Launcher.start();
        if (framework == null) {
            return null;
        }
        for (Bundle b : framework.getBundleContext().getBundles()) {
            if (symbolicName.equals(b.getSymbolicName())) {
                return b;
            }
        }
        return null;
    }

    /** The bundle holding the class: the one of its class-path root whose package prefix fits best. */
    static Bundle bundleOf(Class<?> clazz) {
        try {
            java.security.CodeSource cs = clazz.getProtectionDomain().getCodeSource();
            if (cs == null || cs.getLocation() == null) {
                return null;
            }
            List<Object[]> candidates = BY_ROOT.get(new File(cs.getLocation().toURI()).getAbsolutePath());
            if (candidates == null) {
                return null;
            }
            String pkg = clazz.getPackageName();
            Bundle best = null;
            int bestLength = -1;
            for (Object[] c : candidates) {
                @SuppressWarnings("unchecked")
                List<String> prefixes = (List<String>) c[1];
                if (prefixes.isEmpty() && bestLength < 0) {
                    best = (Bundle) c[0];
                    bestLength = 0;
                }
                for (String prefix : prefixes) {
                    if ((pkg.equals(prefix) || pkg.startsWith(prefix + ".")) && prefix.length() > bestLength) { //$NON-NLS-1$
                        best = (Bundle) c[0];
                        bestLength = prefix.length();
                    }
                }
            }
            return best;
        } catch (Exception e) {
            return null;
        }
    }

    /** Every class-path root holding a manifest that names a bundle (the framework's own aside), and its extra bundles. */
    private static void findBundles() throws Exception {
        List<URL> manifests = Collections.list(Framework.class.getClassLoader().getResources("META-INF/MANIFEST.MF")); //$NON-NLS-1$
        for (URL url : manifests) {
            String s = url.toString();
            File root;
            if (s.startsWith("jar:file:")) { //$NON-NLS-1$
                root = new File(new URI(s.substring(4, s.indexOf("!/")))); //$NON-NLS-1$
            } else if (s.startsWith("file:")) { //$NON-NLS-1$
                root = Paths.get(new URI(s)).getParent().getParent().toFile();
            } else {
                continue;
            }
            Manifest mf;
            try (InputStream in = url.openStream()) {
                mf = new Manifest(in);
            }
            String name = mf.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
            if (name == null || name.split(";")[0].trim().equals("org.eclipse.osgi")) { //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            CONTENTS.put(root.getAbsolutePath(), new Content(root, root, mf, Collections.emptyList()));
            Path extra = root.toPath().resolve("META-INF/bundles"); //$NON-NLS-1$
            if (!Files.isDirectory(extra)) {
                continue;
            }
            try (DirectoryStream<Path> files = Files.newDirectoryStream(extra, "*.MF")) { //$NON-NLS-1$
                for (Path f : files) {
                    Manifest emf;
                    try (InputStream in = Files.newInputStream(f)) {
                        emf = new Manifest(in);
                    }
                    String entries = emf.getMainAttributes().getValue("Host-Entries"); //$NON-NLS-1$
                    String packages = emf.getMainAttributes().getValue("Host-Packages"); //$NON-NLS-1$
                    List<String> prefixes = new ArrayList<>();
                    for (String p : packages == null ? new String[0] : packages.split(",")) { //$NON-NLS-1$
                        prefixes.add(p.trim());
                    }
                    File base = entries == null ? root : new File(root, entries);
                    CONTENTS.put(root.getAbsolutePath() + "!" + f.getFileName(), new Content(root, base, emf, prefixes)); //$NON-NLS-1$
                }
            }
        }
    }

    /** A bundle's content: its headers, the entries of its folder or jar, the application class loader. */
    private static final class Content implements ConnectContent {

        final File root;

        final File base;

        final Manifest manifest;

        final List<String> packages;

        private JarFile jar;

        Content(File root, File base, Manifest manifest, List<String> packages) {
            this.root = root;
            this.base = base;
            this.manifest = manifest;
            this.packages = packages;
        }

        @Override
        public Optional<Map<String, String>> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            manifest.getMainAttributes().forEach((k, v) -> headers.put(k.toString(), v.toString()));
            for (String h : LEFT_OUT) {
                headers.remove(h);
            }
            headers.putIfAbsent(Constants.BUNDLE_MANIFESTVERSION, "2"); //$NON-NLS-1$
            return Optional.of(headers);
        }

        @Override
        public Iterable<String> getEntries() throws IOException {
            List<String> result = new ArrayList<>();
            if (jar != null) {
                jar.stream().forEach(e -> result.add(e.getName()));
            } else if (base.isDirectory()) {
                Path top = base.toPath();
                try (Stream<Path> walk = Files.walk(top)) {
                    walk.filter(p -> !p.equals(top)).forEach(p -> result.add(
                            top.relativize(p).toString().replace(File.separatorChar, '/') + (Files.isDirectory(p) ? "/" : ""))); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            return result;
        }

        @Override
        public Optional<ConnectEntry> getEntry(String path) {
            if (jar != null) {
                JarEntry e = jar.getJarEntry(path);
                return e == null ? Optional.empty() : Optional.of(entry(path, e.getSize(), e.getTime(), () -> jar.getInputStream(e)));
            }
            File f = new File(base, path);
            return f.exists() ? Optional.of(entry(path, f.length(), f.lastModified(), () -> Files.newInputStream(f.toPath())))
                    : Optional.empty();
        }

        private static ConnectEntry entry(String path, long length, long modified, Opener opener) {
            return new ConnectEntry() {

                @Override
                public String getName() {
                    return path;
                }

                @Override
                public long getContentLength() {
                    return length;
                }

                @Override
                public long getLastModified() {
                    return modified;
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return opener.open();
                }
            };
        }

        @Override
        public Optional<ClassLoader> getClassLoader() {
            return Optional.of(Framework.class.getClassLoader());
        }

        @Override
        public void open() throws IOException {
            if (base.isFile() && jar == null) {
                jar = new JarFile(base);
            }
        }

        @Override
        public void close() throws IOException {
            if (jar != null) {
                jar.close();
                jar = null;
            }
        }
    }

    private interface Opener {

        InputStream open() throws IOException;
    }
}
