package org.talend.repository.remoteprovider.strategies;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;

/**
 * Says whether an item may be locked or unlocked on the administration server now, by the lock mode of the project
 * (0 automatic, 1 ask user, 2 manual). The starting point is what began the current work unit.
 */
public abstract class AbstractRemoteLockStrategy {

    private Object startingPoint;

    public abstract boolean canLock(Item item) throws PersistenceException;

    public abstract boolean canUnlock(Item item) throws PersistenceException;

    public Object getStartingPoint() {
        return this.startingPoint;
    }

    public void setStartingPoint(Object startingPoint) {
        this.startingPoint = startingPoint;
    }
}
