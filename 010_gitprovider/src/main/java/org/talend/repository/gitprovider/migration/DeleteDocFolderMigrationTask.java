/*
 * Removes the generated documentation folder from the project's Git index when the repository is
 * not on a local connection. execute gets a Git handler for the project, rewrites its .gitignore,
 * then deletes the folder and updates the index. getOrder supplies the task's order date.
 */
package org.talend.repository.gitprovider.migration;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.migration.AbstractProjectMigrationTask;
import org.talend.migration.IMigrationTask.ExecutionResult;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.IRepositoryService;

public class DeleteDocFolderMigrationTask extends AbstractProjectMigrationTask {

    @Override
    public ExecutionResult execute(Project project) {
        try {
            // A local connection provider returns NOTHING_TO_DO. Any exception from these steps is
            // passed to ExceptionHandler, and the method then returns FAILURE.
            if (!IRepositoryService.get().getProxyRepositoryFactory().isLocalConnectionProvider()) {
                GitHandler gitHandler = GitHandlerFactory.getHandler(project);
                GITUtil.createGitIgnoreFile(ResourceUtils.getProject(project),true);
                // The technical label is upper-cased for this path, so the label demo gives
                // DEMO/documentations/generated/.
                gitHandler.deleteAndAddIndex(Arrays.asList(project.getTechnicalLabel().toUpperCase()+"/documentations/generated/"),
                        false);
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
        GregorianCalendar gc = new GregorianCalendar(2025, 7, 3, 12, 0, 0);
        return gc.getTime();
    }

}
