// The answer to FrameworkUtil.getBundle for a class of the one class path (its loader is no bundle's): the bundle
// the framework installed for its class-path root (none before the framework starts).
package host;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

public class HostFrameworkUtilHelper implements FrameworkUtilHelper {

    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle) {
        return Optional.ofNullable(Framework.bundleOf(classFromBundle));
    }
}
