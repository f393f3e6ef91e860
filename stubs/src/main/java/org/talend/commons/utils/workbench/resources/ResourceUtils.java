// Stand-in for the host's workspace-resource helper: hands on to the Eclipse workspace where one runs.
package org.talend.commons.utils.workbench.resources;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The Eclipse project of a project, named by its technical label. Without a running Eclipse workspace (it needs
     * an OSGi framework), this fails with a PersistenceException.
     */
    public static IProject getProject(Project project) throws PersistenceException {
        try {
            return ResourcesPlugin.getWorkspace().getRoot().getProject(project.getTechnicalLabel());
        } catch (IllegalStateException e) {
            throw new PersistenceException(e);
        }
    }
}
