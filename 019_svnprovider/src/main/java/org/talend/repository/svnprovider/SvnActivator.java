package org.talend.repository.svnprovider;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the svn provider plug-in.
 */
public class SvnActivator extends Plugin {

    public static final String PLUGIN_ID = "org.talend.repository.svnprovider"; //$NON-NLS-1$

    private static SvnActivator plugin;

    public SvnActivator() {
        plugin = this;
    }

    public static SvnActivator getDefault() {
        return plugin;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }
}
