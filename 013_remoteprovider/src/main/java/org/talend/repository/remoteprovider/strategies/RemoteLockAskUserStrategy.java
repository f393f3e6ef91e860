package org.talend.repository.remoteprovider.strategies;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.CommonsPlugin;
import org.talend.core.model.properties.Item;
import org.talend.repository.remoteprovider.actions.AbstractRemoteAction;
import org.talend.repository.remoteprovider.actions.RemoteLockAction;
import org.talend.repository.remoteprovider.actions.RemoteUnLockAction;
import org.talend.repository.remoteprovider.i18n.Messages;

/**
 * The user is asked before an item is locked or unlocked, unless he asked for it with the Lock or Unlock action.
 * Without a user interface the answer is yes.
 */
public class RemoteLockAskUserStrategy extends AbstractRemoteLockStrategy {

    @Override
    public boolean canLock(Item item) {
        return AbstractRemoteAction.isHookActivated(RemoteLockAction.class)
                || ask(Messages.getString("RemoteLockAskUserStrategy.lock", item.getProperty().getLabel())); //$NON-NLS-1$
    }

    @Override
    public boolean canUnlock(Item item) {
        return AbstractRemoteAction.isHookActivated(RemoteUnLockAction.class)
                || ask(Messages.getString("RemoteLockAskUserStrategy.unlock", item.getProperty().getLabel())); //$NON-NLS-1$
    }

    private boolean ask(String question) {
        if (CommonsPlugin.isHeadless()) {
            return true;
        }
        boolean[] answer = new boolean[1];
        Display display = Display.getDefault();
        display.syncExec(() -> answer[0] = MessageDialog.openQuestion(display.getActiveShell(),
                Messages.getString("RemoteLockAskUserStrategy.title"), question)); //$NON-NLS-1$
        return answer[0];
    }
}
