// Stand-in for the host's contract of a migration task run once on a whole project.
package org.talend.core.model.migration;

import org.talend.core.model.general.Project;
import org.talend.migration.IMigrationTask;

public interface IProjectMigrationTask extends IMigrationTask {

    ExecutionResult execute(Project project);
}
