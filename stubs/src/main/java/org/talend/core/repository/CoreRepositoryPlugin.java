// Stand-in for the host's core repository plug-in: part of the host stand-in, whose bundle it answers.
package org.talend.core.repository;

import org.osgi.framework.Bundle;

public class CoreRepositoryPlugin {

    private static final CoreRepositoryPlugin INSTANCE = new CoreRepositoryPlugin();

    public static CoreRepositoryPlugin getDefault() {
        return INSTANCE;
    }

    public Bundle getBundle() {
        return org.osgi.framework.FrameworkUtil.getBundle(CoreRepositoryPlugin.class);
    }
}
