// Stand-in for the host's manager of updates from the repository into jobs, as far as the parts call it.
package org.talend.core.model.update;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.AbstractRepositoryContextUpdateService;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.metadata.builder.connection.SAPIDocUnit;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.Property;

public final class RepositoryUpdateManager {

    private static final String CONTEXT_UPDATE_POINT = "org.talend.core.repository_context_update"; //$NON-NLS-1$

    private RepositoryUpdateManager() {
    }

    /** How a job is named while it is worked on, e.g. "Job job1 0.1". */
    public static String getUpdateJobInfor(Property property) {
        if (property == null) {
            return ""; //$NON-NLS-1$
        }
        return "Job " + property.getLabel() + " " + property.getVersion(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Brings the jobs that read the IDoc up to date with it. The stand-in host installs no component that reads IDocs,
     * so no job holds a copy to update: there is nothing to do and it answers true.
     */
    public static boolean updateSAPIDoc(SAPIDocUnit iDocUnit) {
        return iDocUnit != null;
    }

    /**
     * Brings the context references of the item's connection up to date with the renames made in its context item
     * since it was saved. The stand-in's context items keep no record of renames, so there is nothing to bring up to
     * date: false.
     */
    public static boolean updateConnectionContextParam(ConnectionItem item) throws PersistenceException {
        return false;
    }

    /**
     * Renames a context value (e.g. "context.host" to "context.server") in the connection, through the context update
     * services on the point org.talend.core.repository_context_update that accept it; true when one changed it.
     */
    public static boolean updateContextParameter(Connection connection, String oldValue, String newValue) {
        boolean changed = false;
        for (IConfigurationElement element : host.Registry.get().getConfigurationElementsFor(CONTEXT_UPDATE_POINT)) {
            try {
                AbstractRepositoryContextUpdateService service = (AbstractRepositoryContextUpdateService) element
                        .createExecutableExtension("class"); //$NON-NLS-1$
                if (service.accept(connection)) {
                    changed |= service.updateContextParameter(connection, oldValue, newValue);
                }
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
        }
        return changed;
    }
}
