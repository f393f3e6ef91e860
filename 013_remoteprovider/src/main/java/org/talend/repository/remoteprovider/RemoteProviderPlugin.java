/*
 * Bundle activator that exposes its instance statically and logs on to a project through the proxy
 * repository factory, then runs the login tasks.
 */
package org.talend.repository.remoteprovider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.RepositoryManager;
import org.talend.core.repository.model.ProxyRepositoryFactory;

/**
 * Main activator.
 */
public class RemoteProviderPlugin extends Plugin {

    /** public plugin access */
    private static RemoteProviderPlugin plugin;

    /**
     * Constructor, sets the plugin instance.
     */
    public RemoteProviderPlugin() {
        plugin = this;

    }

    /**
     * Returns the instance set by the most recent constructor call, or null before the framework
     * has created the plugin.
     */
    public static RemoteProviderPlugin getDefault() {
        return plugin;
    }

    /**
     * Logs on the given project and runs the required login tasks.
     *
     * @param project
     * @throws LoginException
     */
    public void logonProject(Project project, IProgressMonitor monitor) throws LoginException, PersistenceException {
        // Logon failures propagate to the caller, but failures in the login tasks or the joblet
        // sync only go to ExceptionHandler, so after a successful logon the method returns
        // normally.
        ProxyRepositoryFactory.getInstance().logOnProject(project, monitor);
        try {
            ProxyRepositoryFactory.getInstance().executeRequiredLoginTasks(monitor);
            // Runs only if the required login tasks finished without throwing, since both calls
            // share one try block.
            RepositoryManager.syncRoutineAndJoblet(ERepositoryObjectType.JOBLET);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
    }
}
