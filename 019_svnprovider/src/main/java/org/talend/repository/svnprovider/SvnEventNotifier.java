/*
 * Forwards SVN client notifications about files to the listeners contributed through the
 * svnprovider eventlistener extension point. The listener list is built once when the class loads.
 * When no listener is contributed, the list is null and onNotify does nothing. Only the action and
 * path of each file notification are passed on, in the order the listeners were created.
 */
package org.talend.repository.svnprovider;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.talend.commons.utils.workbench.extensions.ExtensionImplementationProvider;
import org.talend.commons.utils.workbench.extensions.ExtensionPointLimiterImpl;
import org.talend.commons.utils.workbench.extensions.IExtensionPointLimiter;
import org.tigris.subversion.javahl.NodeKind;
import org.tigris.subversion.javahl.Notify2;
import org.tigris.subversion.javahl.NotifyInformation;

public class SvnEventNotifier implements Notify2 {

    private static Logger log = Logger.getLogger(SvnEventNotifier.class);

    /**
     * Null when no listeners were found; shared by every notifier instance.
     */
    private static List<ISvnEventListener> listeners = null;

    static {
        initAllListeners();
    }

    public void onNotify(NotifyInformation info) {

        // Only notifications of files are forwarded; all others are dropped.
        if (info.getKind() == NodeKind.file && listeners != null) {
            // Each listener receives the action and path; folder and other node kinds never reach
            // it.
            for (ISvnEventListener listener : listeners) {
                listener.onNotify(info.getAction(), info.getPath());
            }
        }
    }

    private static void initAllListeners() {
        if (listeners == null) {
            IExtensionPointLimiter actionExtensionPoint = new ExtensionPointLimiterImpl(
                    "org.talend.repository.svnprovider.eventlistener", "listener"); //$NON-NLS-1$ //$NON-NLS-2$

            ExtensionImplementationProvider<ISvnEventListener> provider = new ExtensionImplementationProvider<ISvnEventListener>(
                    actionExtensionPoint) {

                @Override
                protected ISvnEventListener createImplementation(IExtension extension,
                        IExtensionPointLimiter extensionPointLimiter, IConfigurationElement configurationElement) {
                    try {
                        // Instantiates the class named by the element's class attribute; on
                        // failure the error is logged and null is returned for that element.
                        ISvnEventListener listener = (ISvnEventListener) configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
                        return listener;
                    } catch (CoreException e) {
                        log.error(e.getMessage(), e);
                    }
                    return null;
                }
            };

            listeners = provider.createInstances();
            // An empty result is stored as null, so onNotify needs only the null check.
            if (listeners != null && listeners.isEmpty()) {
                listeners = null;
            }
        }
    }
}
