// Stand-in for the host's action provider of the repository view (a common navigator action provider): it fills
// the tool bar of the view, and knows the view it serves.
package org.talend.repository.viewer.action;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public abstract class AbstractRepositoryActionProvider extends CommonActionProvider {

    @Override
    public void fillActionBars(IActionBars actionBars) {
        super.fillActionBars(actionBars);
        fillToolBar(actionBars.getToolBarManager());
    }

    /** Adds the provider's items to the tool bar of the view. */
    protected void fillToolBar(IToolBarManager toolBarManager) {
    }

    /** The repository view the provider serves, or null outside one. */
    protected CommonNavigator getCommonNavigator() {
        ICommonViewerSite site = getActionSite() == null ? null : getActionSite().getViewSite();
        if (site instanceof ICommonViewerWorkbenchSite) {
            IWorkbenchPart part = ((ICommonViewerWorkbenchSite) site).getPart();
            if (part instanceof CommonNavigator) {
                return (CommonNavigator) part;
            }
        }
        return null;
    }
}
