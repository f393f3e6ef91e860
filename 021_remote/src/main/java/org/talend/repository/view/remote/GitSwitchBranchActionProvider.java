/*
 * Puts a Git branch-switch action on the repository navigator toolbar and refreshes the navigator
 * once a switch has run. A named group separator and the action are each added only when the
 * toolbar has no item with that id yet, so filling the toolbar again does not add them twice.
 * After the inherited run, the navigator gets focus, its selection is reapplied and, for the
 * repository navigator, its content description is refreshed.
 */
package org.talend.repository.view.remote;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.talend.repository.gitprovider.actions.GitSwitchBranchAction;
import org.talend.repository.navigator.RepoViewCommonNavigator;
import org.talend.repository.viewer.action.AbstractRepositoryActionProvider;

public class GitSwitchBranchActionProvider extends AbstractRepositoryActionProvider {

    @Override
    protected void fillToolBar(IToolBarManager toolBarManager) {
        super.fillToolBar(toolBarManager);
        // find returns null only when no item with this id is on the toolbar, so the group
        // separator is added at most once.
        if (toolBarManager.find("talend.group") == null) { //$NON-NLS-1$
            toolBarManager.add(new Separator("talend.group")); //$NON-NLS-1$
        }
        // The anonymous action is added only when no item with this id is found.
        if (toolBarManager.find("talend.switch.git.branch.action") == null) { //$NON-NLS-1$
            toolBarManager.add(new GitSwitchBranchAction() {

                @Override
                public void run() {
                    super.run();
                    // The remaining steps touch workbench UI, so they are skipped when no
                    // workbench is running.
                    if (!PlatformUI.isWorkbenchRunning()) {
                        return;
                    }
                    CommonNavigator commonNavigator = GitSwitchBranchActionProvider.this.getCommonNavigator();
                    if (commonNavigator != null) {
                        commonNavigator.setFocus();
                        CommonViewer commonViewer = commonNavigator.getCommonViewer();
                        if (commonViewer != null) {
                            // Setting the current selection again makes the viewer notify its
                            // selection listeners, so they pick up the state after the branch
                            // switch.
                            commonViewer.setSelection(commonViewer.getSelection());
                        }
                    }
                    // instanceof is false for null, so this step also covers a missing navigator.
                    if (commonNavigator instanceof RepoViewCommonNavigator) {
                        ((RepoViewCommonNavigator) commonNavigator).refreshContentDescription();
                    }
                }
            });
        }

    }

}
