/*
 * Supplies the action id that the inherited creation handler uses to create a streaming job item.
 */
package org.talend.repository.streaming.ui.creatingpage;

import org.talend.repository.ui.creating.AbsCreationItemActionHandler;

public class BigDataStreamingActionHandler extends AbsCreationItemActionHandler {

    @Override
    protected String getActionId() {
        return "org.talend.repository.streaming.actions.CreateStreamingJobAction";
    }

}
