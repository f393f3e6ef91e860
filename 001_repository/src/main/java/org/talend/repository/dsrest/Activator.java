package org.talend.repository.dsrest;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the REST API metadata plug-in: gives its preference store and log.
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.talend.repository.dsrest"; //$NON-NLS-1$

    private static Activator plugin;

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

    public static Activator getDefault() {
        return plugin;
    }
}
