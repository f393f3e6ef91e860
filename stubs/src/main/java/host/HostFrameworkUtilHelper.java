// Stand-in for the OSGi framework's answer to FrameworkUtil.getBundle: the host bundle holding the class.
package host;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

public class HostFrameworkUtilHelper implements FrameworkUtilHelper {

    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle) {
        return Optional.ofNullable(Bundles.of(classFromBundle));
    }
}
