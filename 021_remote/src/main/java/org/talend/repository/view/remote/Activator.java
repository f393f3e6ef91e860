/*
 * Bundle activator for this UI plug-in; startup only delegates to the AbstractUIPlugin lifecycle.
 */
package org.talend.repository.view.remote;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }
}
