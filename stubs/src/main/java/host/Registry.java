// The host's extension registry: the real Eclipse registry of the running framework, which reads the plugin.xml of
// every bundle; the framework is started on first use.
package host;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public final class Registry {

    private Registry() {
    }

    /** The framework's registry. */
    public static IExtensionRegistry get() {
        Launcher.start();
        return RegistryFactory.getRegistry();
    }
}
