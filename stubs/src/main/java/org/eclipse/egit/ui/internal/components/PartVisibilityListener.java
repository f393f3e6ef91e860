// Stand-in for EGit's part listener of a view: tells the events of the view itself apart.
package org.eclipse.egit.ui.internal.components;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

public class PartVisibilityListener implements IPartListener2 {

    private final IWorkbenchPart part;

    public PartVisibilityListener(IWorkbenchPart part) {
        this.part = part;
    }

    protected boolean isMe(IWorkbenchPartReference partRef) {
        return partRef.getPart(false) == part;
    }
}
