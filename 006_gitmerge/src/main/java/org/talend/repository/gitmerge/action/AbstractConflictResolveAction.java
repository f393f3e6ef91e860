package org.talend.repository.gitmerge.action;

import org.talend.repository.gitmerge.items.AbstractConflictItem;

/**
 * Contract for work run after a conflict is resolved.
 */
public abstract class AbstractConflictResolveAction {

    /**
     * run this action after conflict be resolve
     */
    public abstract void afterConflictResolved(AbstractConflictItem conflictUIItem) throws Exception;

}
