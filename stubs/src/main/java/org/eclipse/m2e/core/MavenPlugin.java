// Stand-in for m2e's plug-in entry point: its Maven model manager reads poms with the Maven model library.
package org.eclipse.m2e.core;

import java.io.InputStream;

import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.m2e.core.embedder.IMavenModelManager;

public final class MavenPlugin {

    private static final IMavenModelManager MODEL_MANAGER = (InputStream in) -> {
        try {
            return new MavenXpp3Reader().read(in);
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.m2e.core", e.getMessage(), e)); //$NON-NLS-1$
        }
    };

    private MavenPlugin() {
    }

    public static IMavenModelManager getMavenModelManager() {
        return MODEL_MANAGER;
    }
}
