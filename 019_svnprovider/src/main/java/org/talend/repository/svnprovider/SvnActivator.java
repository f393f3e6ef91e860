package org.talend.repository.svnprovider;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the svn provider plug-in.
 */
public class SvnActivator extends Plugin {

    public static final String PLUGIN_ID = "org.talend.repository.svnprovider"; //$NON-NLS-1$

    private static SvnActivator plugin;

    static {
        // The provider reads javahl 1.6 status codes (added, deleted, replaced as text status),
        // which SVNKit gives for working copies in the 1.6 format only.
        if (System.getProperty("svnkit.wc.17") == null) { //$NON-NLS-1$
            System.setProperty("svnkit.wc.17", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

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
