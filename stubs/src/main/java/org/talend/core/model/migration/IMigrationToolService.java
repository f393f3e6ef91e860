// Stand-in for the host's migration service of referenced projects: an interface only, none is registered by the
// stand-in (the migration tasks of the logon are run by the proxy repository factory stand-in).
package org.talend.core.model.migration;

import org.eclipse.core.runtime.SubMonitor;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.IService;
import org.talend.core.model.general.Project;

public interface IMigrationToolService extends IService {

    void updateMigrationSystem(org.talend.core.model.properties.Project project, boolean persistence);

    void executeMigrationTasksForLogon(Project project, boolean beforeLogon, SubMonitor monitor) throws PersistenceException;
}
