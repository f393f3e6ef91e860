/*
 * Creates a metadata item of one repository object type by looking up a registered create action
 * by id. It points that action at the default repository node for the type, then runs it with the
 * default path. The handler id includes the type key, so each metadata type gets its own handler
 * id.
 */
package org.talend.repository.metadata.ui.creation;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.commons.ui.swt.actions.ITreeContextualAction;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.ui.actions.metadata.AbstractCreateAction;
import org.talend.core.ui.actions.ActionsHelper;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.creating.AbsCreationItemActionHandler;

public class DIMetadataActionHandler extends AbsCreationItemActionHandler {

    private static Logger LOGGER = Logger.getLogger(DIMetadataActionHandler.class);

    private ERepositoryObjectType type;

    private String id;

    public DIMetadataActionHandler(ERepositoryObjectType type, String id) {
        super();
        this.type = type;
        this.id = id;
    }

    @Override
    protected String getActionId() {
        return id;
    }

    @Override
    public String getId() {
        // The type key suffix keeps ids distinct between handlers built for different types. The
        // provider stores this id in each CreatingItem to link the item to its handler.
        return super.getId() + "_" + type.getKey();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void handleAction() {

        String actionId = getActionId();
        // A null action id does nothing and logs nothing.
        if (actionId != null) {
            ITreeContextualAction action = getActionById(actionId);
            if (action instanceof AbstractCreateAction) {
                AbstractCreateAction abstractCreateAction = (AbstractCreateAction) action;
                // The action must be initialised with a selection holding only the default node
                // before it runs. If no node exists for the type, the action is not run and an
                // error is logged instead.
                RepositoryNode repositoryNode = abstractCreateAction.getRepositoryNodeForDefault(type);
                if (repositoryNode != null) {
                    IStructuredSelection selection = new StructuredSelection(repositoryNode);
                    abstractCreateAction.init(null, selection);
                    ((AbstractCreateAction) action).setUseDefaultPath(true);
                    ((AbstractCreateAction) action).run();
                } else {
                    LOGGER.error("Could not locate repository node for type: " + type);
                }
            } else {
                LOGGER.error("Can't find action for id: " + actionId);
            }
        }
    }

    private ITreeContextualAction getActionById(String actionId) {
        return ActionsHelper.getActionById(actionId);
    }

}
