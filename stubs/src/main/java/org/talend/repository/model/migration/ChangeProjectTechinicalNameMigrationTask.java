// Stand-in for the host's workspace migration that gives the projects of the Eclipse workspace their technical
// name: each open project holding a talend.project that the subclass wants checked is handed to it, which may
// change the technical name saved in the project file and rename the Eclipse project.
package org.talend.repository.model.migration;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.migration.AbstractMigrationTask;
import org.talend.core.model.properties.Project;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;

public abstract class ChangeProjectTechinicalNameMigrationTask extends AbstractMigrationTask {

    protected XmiResourceManager xmiResManager = new XmiResourceManager();

    @Override
    public Date getOrder() {
        return new GregorianCalendar(2012, 0, 1).getTime();
    }

    /**
     * Checks every project of the workspace; false when one of them could not be checked. Nothing to do unless the
     * projects get special technical names.
     */
    public boolean execute() {
        boolean done = true;
        if (!ProjectManager.enableSpecialTechnicalProjectName()) {
            return done;
        }
        for (IProject localProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (!localProject.isOpen() || !xmiResManager.hasTalendProjectFile(localProject)) {
                continue;
            }
            try {
                Project talendProject = xmiResManager.loadProject(localProject);
                if (needCheckProject(localProject, talendProject)) {
                    done &= checkTalendProject(localProject, talendProject);
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
                done = false;
            }
        }
        return done;
    }

    protected boolean needCheckProject(IProject localProject, Project talendProject) {
        return false;
    }

    protected boolean checkTalendProject(IProject localProject, Project talendProject) {
        return true;
    }

    /** Whether the project is an svn working copy with a remote URL. */
    protected boolean isSvnProject(IProject localProject, Project talendProject) {
        return talendProject.getUrl() != null && localProject.getLocation() != null
                && new File(localProject.getLocation().toFile(), ".svn").isDirectory(); //$NON-NLS-1$
    }

    /** Saves the project file with the new technical name. */
    protected boolean setAndSaveTalendProject(Project talendProject, String newTechnicalProjectName,
            XmiResourceManager xmiResourceManager) {
        talendProject.setTechnicalLabel(newTechnicalProjectName);
        try {
            xmiResourceManager.saveResource(talendProject.eResource());
            return true;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return false;
        }
    }

    /** Renames the Eclipse project (and its folder) to the new name. */
    protected void renameProject(IProject localProject, String newName) throws CoreException {
        IProjectDescription description = localProject.getDescription();
        description.setName(newName);
        localProject.move(description, true, null);
    }
}
