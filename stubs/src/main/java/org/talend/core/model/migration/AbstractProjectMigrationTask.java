// Stand-in for the host's project migration task: a task run once on the whole project at logon.
package org.talend.core.model.migration;

public abstract class AbstractProjectMigrationTask extends AbstractMigrationTask implements IProjectMigrationTask {
}
