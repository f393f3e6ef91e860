/*
 * Supplies only the joblet creation action id, so running the action is left to the inherited
 * handling.
 */
package org.talend.repository.metadata.ui.creation;

import org.talend.repository.ui.creating.AbsCreationItemActionHandler;

public class JobletActionHandler extends AbsCreationItemActionHandler {

    @Override
    protected String getActionId() {
        return "org.talend.designer.joblet.createJoblet"; //$NON-NLS-1$
    }

}
