// Stand-in for the host's extension registry start-up: the real Eclipse registry, run without OSGi,
// filled with the plugin.xml of every bundle on the class path and set as the default registry.
package host;

import java.io.InputStream;
import java.net.URL;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;

public final class Registry {

    private static final Object TOKEN = new Object();

    private static IExtensionRegistry registry;

    private Registry() {
    }

    /** The registry, made and filled on first use. */
    public static synchronized IExtensionRegistry get() {
        if (registry == null) {
            IExtensionRegistry made = RegistryFactory.createRegistry(new ClassPathStrategy(), TOKEN, null);
            for (HostBundle b : Bundles.all()) {
                URL pluginXml = b.getEntry("plugin.xml"); //$NON-NLS-1$
                if (pluginXml == null) {
                    continue;
                }
                try (InputStream in = pluginXml.openStream()) {
                    made.addContribution(in, ContributorFactorySimple.createContributor(b.getSymbolicName()), false,
                            b.getSymbolicName(), translations(b), TOKEN);
                } catch (Exception e) {
                    System.err.println("Cannot read the plugin.xml of " + b.getSymbolicName() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            try {
                RegistryFactory.setDefaultRegistryProvider(() -> made);
            } catch (CoreException e) {
                // a default provider is already set: this registry still serves the host
            }
            registry = made;
            registerGeneratedPackages(made);
        }
        return registry;
    }

    /** Registers the EMF packages the parts declare on org.eclipse.emf.ecore.generated_package, loaded on first use. */
    private static void registerGeneratedPackages(IExtensionRegistry made) {
        for (IConfigurationElement e : made.getConfigurationElementsFor("org.eclipse.emf.ecore.generated_package")) { //$NON-NLS-1$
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
                    EPackage ePackage = getEPackage();
                    return ePackage == null ? null : ePackage.getEFactoryInstance();
                }
            });
        }
    }

    private static ResourceBundle translations(HostBundle b) {
        URL props = b.getEntry("plugin.properties"); //$NON-NLS-1$
        if (props == null) {
            return null;
        }
        try (InputStream in = props.openStream()) {
            PropertyResourceBundle bundle = new PropertyResourceBundle(in);
            // a key the file lacks stays as it is written
            return new ResourceBundle() {

                @Override
                protected Object handleGetObject(String key) {
                    return bundle.containsKey(key) ? bundle.getString(key) : key;
                }

                @Override
                public java.util.Enumeration<String> getKeys() {
                    return bundle.getKeys();
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    /** Builds the classes of executable extensions from the one class path. */
    private static final class ClassPathStrategy extends RegistryStrategy {

        ClassPathStrategy() {
            super(null, null);
        }

        @Override
        public Object createExecutableExtension(RegistryContributor contributor, String className,
                String overriddenContributorName) throws CoreException {
            try {
                return Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Throwable e) {
                throw new CoreException(new Status(IStatus.ERROR, contributor.getName(),
                        "Cannot create " + className, e)); //$NON-NLS-1$
            }
        }

        @Override
        public void log(IStatus status) {
            if (status.getSeverity() >= IStatus.WARNING) {
                System.err.println(status.getMessage());
            }
        }
    }
}
