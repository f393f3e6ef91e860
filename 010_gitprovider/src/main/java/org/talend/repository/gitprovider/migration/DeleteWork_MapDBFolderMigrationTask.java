/*
 * Removes the .Work_MapDB folder from a remote project's Git index. execute checks
 * isRemoteProject, gets the project's Git handler, regenerates .gitignore and stages it, then
 * deletes the folder and stages that change. A local connection, or one whose type cannot be read,
 * gives NOTHING_TO_DO. Any exception is reported and gives FAILURE.
 */
package org.talend.repository.gitprovider.migration;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.migration.AbstractProjectMigrationTask;
import org.talend.migration.IMigrationTask.ExecutionResult;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;

public class DeleteWork_MapDBFolderMigrationTask extends AbstractProjectMigrationTask {

    @Override
    public ExecutionResult execute(Project project) {
        try {
            if (isRemoteProject()) {
                GitHandler gitHandler = GitHandlerFactory.getHandler(project);
                GITUtil.createGitIgnoreFile(ResourceUtils.getProject(project), true);
                // The .gitignore is staged before the deletion. Its path keeps the technical
                // label's original case, unlike the upper-cased folder path.
                gitHandler.addIndex(project, project.getTechnicalLabel() + "/.gitignore");
                // Example: the label demo gives DEMO/.Work_MapDB/ as the path passed for deletion.
                gitHandler.deleteAndAddIndex(Arrays.asList(project.getTechnicalLabel().toUpperCase() + "/.Work_MapDB/"), false);
                return ExecutionResult.SUCCESS_NO_ALERT;
            }
            return ExecutionResult.NOTHING_TO_DO;
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return ExecutionResult.FAILURE;
    }

    @Override
    public Date getOrder() {
        // GregorianCalendar months are zero-based, and the instant is built in the default time
        // zone.
        GregorianCalendar gc = new GregorianCalendar(2024, 1, 11, 12, 0, 0);
        return gc.getTime();
    }

    protected boolean isRemoteProject() {
        // Reports remote only when IRepositoryService is registered and its factory says the
        // connection provider is not local. A PersistenceException is reported and treated as
        // local.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IRepositoryService.class)) {
            IRepositoryService repositoryService = (IRepositoryService) GlobalServiceRegister.getDefault()
                    .getService(IRepositoryService.class);
            IProxyRepositoryFactory repositoryFactory = repositoryService.getProxyRepositoryFactory();
            try {
                boolean isLocalProject = repositoryFactory.isLocalConnectionProvider();
                return !isLocalProject;
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
                return false;
            }
        }
        return false;
    }

}
