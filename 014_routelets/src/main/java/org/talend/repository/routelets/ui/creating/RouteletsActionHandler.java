/*
 * Handles the routelet entry in the creating view by naming the action that creates a routelet
 * process.
 */
package org.talend.repository.routelets.ui.creating;

import org.talend.repository.ui.creating.AbsCreationItemActionHandler;

/**
 * <code>RouteletsActionHandler</code> is responsible for routelets.
 */
public class RouteletsActionHandler extends AbsCreationItemActionHandler {


    @Override
    protected String getActionId() {
        return "org.talend.repository.routelets.view.actions.CreateRouteletProcess";
    }

}
