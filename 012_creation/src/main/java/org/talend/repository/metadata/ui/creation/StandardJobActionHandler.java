/*
 * Creates a standard job through the designer core service's create-process action. It switches
 * that action to the default path and runs it, or logs an error if the action is not an
 * AContextualAction.
 */
package org.talend.repository.metadata.ui.creation;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.repository.ui.actions.AContextualAction;
import org.talend.repository.ui.creating.AbsCreationItemActionHandler;

public class StandardJobActionHandler extends AbsCreationItemActionHandler {

    private static Logger LOGGER = Logger.getLogger(StandardJobActionHandler.class);

    @Override
    public void handleAction() {
        // The action is fetched again on every call. The false argument is passed through
        // unchanged.
        IAction action = IDesignerCoreService.get().getCreateProcessAction(false);
        if (action instanceof AContextualAction) {
            ((AContextualAction) action).setUseDefaultPath(true);
            action.run();
        } else {
            LOGGER.error("Can't find action for creating standard job."); //$NON-NLS-1$
        }
    }

}
