/*
 * Loads the SvnHook implementations contributed to the "org.talend.repository.svnprovider.hook"
 * extension point on first request and caches them in a static collection for later calls.
 */
package org.talend.repository.svnprovider;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.repository.svn.SvnHook;

/**
 * 
 * This class is use to get all the extension point which give the SVN hook, will allow to use diff hook depends the
 * diff requirement
 */
public class SvnHookProvider {

    /**
     * Null until the first call; afterwards the same collection is returned, even when no hook
     * loaded.
     */
    private static Collection<SvnHook> hookProviders = null;

    public static Collection<SvnHook> getSvnHookProviders() {
        if (hookProviders != null) {
            return hookProviders;
        }
        hookProviders = new ArrayList<SvnHook>();
        final IExtensionPoint pt = Platform.getExtensionRegistry().getExtensionPoint("org.talend.repository.svnprovider.hook"); //$NON-NLS-1$
        IExtension[] extensions = pt.getExtensions();
        for (IExtension extension : extensions) {
            for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
                try {
                    // Each configuration element names its class in the "hook" attribute; an
                    // element that fails to instantiate is reported and skipped, so the others
                    // still load.
                    final SvnHook provider = (SvnHook) configurationElement.createExecutableExtension("hook"); //$NON-NLS-1$
                    hookProviders.add(provider);
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
        }
        return hookProviders;
    }

}
