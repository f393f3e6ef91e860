/*
 * Creates a database connection for one database type. It fetches the registered create-connection
 * action and runs it with that type preselected, under the default METADATA_CONNECTIONS node and
 * with the default path. The handler id ends with the database type, so calling setDbType also
 * changes getId().
 */
package org.talend.repository.metadata.ui.creation;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Path;
import org.talend.commons.ui.swt.actions.ITreeContextualAction;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.actions.ActionsHelper;
import org.talend.repository.metadata.ui.actions.metadata.CreateConnectionAction;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.creating.AbsCreationItemActionHandler;

public class DbConnectionActionHandler extends AbsCreationItemActionHandler {

    private static Logger LOGGER = Logger.getLogger(DbConnectionActionHandler.class);

    protected String dbType;

    public DbConnectionActionHandler(String dbType) {
        super();
        this.dbType = dbType;
    }

    @Override
    protected String getActionId() {
        return "org.talend.repository.actions.createconnection"; //$NON-NLS-1$
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    @Override
    public String getId() {
        return super.getId() + "_" + this.dbType; //$NON-NLS-1$
    }

    @Override
    public void handleAction() {
        String actionId = getActionId();
        // A null action id does nothing, although getActionId here always returns a constant.
        if (actionId != null) {
            ITreeContextualAction action = ActionsHelper.getActionById(actionId);
            if (action instanceof CreateConnectionAction) {
                CreateConnectionAction createConnectionAction = (CreateConnectionAction) action;
                RepositoryNode repositoryNode = createConnectionAction
                        .getRepositoryNodeForDefault(ERepositoryObjectType.METADATA_CONNECTIONS);
                // The default-path flag is set before the run call, together with an empty Path,
                // the default node and the final true flag.
                createConnectionAction.setUseDefaultPath(true);
                createConnectionAction.doRunWithSelectedDBType(dbType, new Path(""), repositoryNode, true); //$NON-NLS-1$
            } else {
                LOGGER.error("Can't find action for id: " + actionId);
            }
        }
    }
}
