/*
 * Menu entry for one recent branch in a navigator, checked when it is the current branch. For
 * other branches outside offline mode it acts as its own menu creator, offering a cascade with a
 * switch action and usually a delete action.
 */
package org.talend.repository.gitprovider.ui.navigator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.gitprovider.ui.action.DeleteBranchAction;
import org.talend.repository.gitprovider.ui.action.SwitchBranchAction;
import org.talend.repository.remoteprovider.RemoteHandler;

public class RecentBranchAction extends Action implements IMenuCreator {

    private Menu menu;

    private List<Action> subActions = new ArrayList<>();

    public RecentBranchAction(String displayText, String branch, GitTrackingStatus gitTrackingStatus) {
        super(displayText, GitImages.getImageDescriptor(GitImages.IMAGE_BRANCH));
        String current = gitTrackingStatus.getCurrentBranch();
        int gitMode = gitTrackingStatus.getGitHandler().getMode();
        boolean isCurrent = branch.equals(current);

        // No submenu for the current branch or in offline mode, so neither switching nor deleting
        // is offered there.
        setMenuCreator(isCurrent || gitMode == RemoteHandler.OFFLINE_MODE ? null : this);
        setChecked(isCurrent);

        subActions.clear();
        subActions.add(new SwitchBranchAction(branch));
        // Delete is left out only when offline and the branch has a default branch name.
        if (gitMode != RemoteHandler.OFFLINE_MODE || !GitBranchUtils.isDefaultBranchName(branch)) {
            subActions.add(new DeleteBranchAction(branch));
        }
    }

    @Override
    public Menu getMenu(Menu parent) {
        // Drops the menu from the previous call before building a new one, so each opening shows
        // fresh items and at most one menu is held.
        dispose();
        menu = new Menu(parent);
        subActions.forEach(action -> new ActionContributionItem(action).fill(menu, -1));
        return menu;
    }

    @Override
    public Menu getMenu(Control parent) {
        // Only the cascading menu form is supplied.
        return null;
    }

    @Override
    public void dispose() {
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
    }
}
