/*
 * Holds the running plug-in instance in a static field: start stores it after the superclass has
 * started, stop clears it before the superclass stops, and getDefault returns it, which is null
 * outside that window.
 */
package org.talend.repository.gitprovider;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the git engine plug-in.
 */
public class GitActivator extends Plugin {

    public static final String PLUGIN_ID = "org.talend.repository.gitprovider"; //$NON-NLS-1$

    private static GitActivator plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static GitActivator getDefault() {
        return plugin;
    }

}
