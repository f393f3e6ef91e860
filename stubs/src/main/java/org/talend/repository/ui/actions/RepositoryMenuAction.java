// Stand-in for the host's base of the actions of the repository view's own menu: a JFace action that knows the
// repository view it is shown in.
package org.talend.repository.ui.actions;

import org.eclipse.jface.action.Action;
import org.talend.repository.ui.views.IRepositoryView;

public abstract class RepositoryMenuAction extends Action {

    protected IRepositoryView view;

    /** Called by the view that shows the action in its menu. */
    public void init(IRepositoryView view) {
        this.view = view;
    }
}
