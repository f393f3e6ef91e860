/*
 * Handles the route entry in the creating view by naming the action that creates a Camel process.
 */
package org.talend.repository.routelets.ui.creating;

import org.talend.repository.ui.creating.AbsCreationItemActionHandler;

/**
 * <code>RouteActionHandler</code> is responsible for routes.
 */
public class RouteActionHandler extends AbsCreationItemActionHandler {

    @Override
    protected String getActionId() {
        return "org.talend.camel.designer.ui.CreateCamelProcess";
    }
}
