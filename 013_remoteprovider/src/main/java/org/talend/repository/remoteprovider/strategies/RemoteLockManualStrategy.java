package org.talend.repository.remoteprovider.strategies;

import org.talend.core.model.properties.Item;
import org.talend.repository.remoteprovider.actions.AbstractRemoteAction;
import org.talend.repository.remoteprovider.actions.RemoteLockAction;
import org.talend.repository.remoteprovider.actions.RemoteUnLockAction;

/**
 * Items are locked and unlocked only by the Lock and Unlock actions of the repository tree.
 */
public class RemoteLockManualStrategy extends AbstractRemoteLockStrategy {

    @Override
    public boolean canLock(Item item) {
        return AbstractRemoteAction.isHookActivated(RemoteLockAction.class);
    }

    @Override
    public boolean canUnlock(Item item) {
        return AbstractRemoteAction.isHookActivated(RemoteUnLockAction.class);
    }
}
