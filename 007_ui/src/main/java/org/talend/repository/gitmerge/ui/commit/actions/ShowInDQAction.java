/*
 * Turns off locating conflict items in the Profiling perspective: run() is overridden to show only
 * an information message, so none of the inherited tree search takes place.
 */
package org.talend.repository.gitmerge.ui.commit.actions;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.repository.gitmerge.items.AbstractConflictItem;

public class ShowInDQAction extends ShowInAction {

    public ShowInDQAction(AbstractConflictItem conflictItem) {
        super(conflictItem);
    }

    @Override
    public void run() {
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Information",
                "Not supported in Profiling perspective.");
    }
}
