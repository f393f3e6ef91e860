package org.talend.repository.remoteprovider.strategies;

import org.talend.core.model.properties.Item;

/**
 * Items are locked when edited and unlocked when closed, with no question.
 */
public class RemoteLockAutomaticStrategy extends AbstractRemoteLockStrategy {

    @Override
    public boolean canLock(Item item) {
        return true;
    }

    @Override
    public boolean canUnlock(Item item) {
        return true;
    }
}
