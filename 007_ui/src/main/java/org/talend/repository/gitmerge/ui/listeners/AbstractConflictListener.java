package org.talend.repository.gitmerge.ui.listeners;

import org.talend.repository.gitmerge.items.AbstractConflictUIItem;

/**
 * Told by the merge manager of each change of a conflict item (the event type names the change).
 */
public abstract class AbstractConflictListener {

    public abstract void onEvent(String eventType, AbstractConflictUIItem uiItem) throws Exception;

}
