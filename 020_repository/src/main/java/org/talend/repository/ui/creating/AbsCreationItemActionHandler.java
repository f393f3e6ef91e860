/*
 * Turns a creation request into a run of a registered tree action. Subclasses override
 * getActionId. handleAction then looks that action up, makes it use the default path, and runs it.
 */
package org.talend.repository.ui.creating;

import org.apache.log4j.Logger;
import org.talend.commons.ui.swt.actions.ITreeContextualAction;
import org.talend.core.ui.actions.ActionsHelper;
import org.talend.repository.ui.actions.AContextualAction;

public abstract class AbsCreationItemActionHandler implements ICreatingItemActionHandler {

    private static Logger LOGGER = Logger.getLogger(AbsCreationItemActionHandler.class);

    /**
     * The default null makes handleAction do nothing, so a subclass must override this to have any
     * effect.
     */
    protected String getActionId() {
        return null;
    }

    @Override
    public void handleAction() {
        String actionId = getActionId();

        if (actionId != null) {
            ITreeContextualAction action = ActionsHelper.getActionById(actionId);
            // instanceof is also false when the lookup yields null, so a missing action is logged
            // as an error instead of throwing.
            if (action instanceof AContextualAction) {
                ((AContextualAction) action).setUseDefaultPath(true);
                action.run();
            } else {
                LOGGER.error("Can't find action for id: " + actionId);
            }
        }
    }

}
