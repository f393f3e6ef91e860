package org.talend.repository.gitprovider.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the git user interface plug-in; its dialog settings keep the choices of the git dialogs.
 */
public class GitProviderUIActivator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.talend.repository.gitprovider.ui"; //$NON-NLS-1$

    private static GitProviderUIActivator instance;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        instance = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        instance = null;
        super.stop(context);
    }

    public static GitProviderUIActivator getInstance() {
        return instance;
    }

}
