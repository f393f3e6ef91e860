/*
 * Manual commit strategy: commits only when the user triggers the toolbar commit action, and the
 * wizard works on a user selection. installActions creates one action, shared by all instances,
 * and adds it to the repository view toolbar. commit checks that action's hook, clears it and only
 * then runs the shared commit, so each activation allows one commit; every other call returns an
 * empty list.
 */
package org.talend.repository.svnprovider;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.repository.remoteprovider.RemoteCommitAction;
import org.talend.repository.remoteprovider.commits.FileGroupCommitHolder;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;

public class SvnCommitManualStrategy extends SvnCommitAbstractStrategy {

    /**
     * Static, so one toolbar action serves every instance of this strategy.
     */
    private static RemoteCommitAction action = null;

    public StringBuilder messages = new StringBuilder();

    public SvnCommitManualStrategy(SvnRepositoryFactory svnRepositoryFactory, IProject eclipseProject) {
        super(svnRepositoryFactory, eclipseProject);
    }

    @Override
    public Collection<String> commit(FileGroupHolder fileGroupHolder, FileGroupCommitHolder fileGroupCommitHolder,
            Collection<String> filesToCommit) throws PersistenceException {
        // The hook is cleared before committing, so one activation allows one commit even if that
        // commit throws.
        if (action != null && action.isHookActivated()) {
            action.desactivateHook();
            return super.commit(fileGroupHolder, fileGroupCommitHolder, filesToCommit);
        }
        // An empty list tells the caller nothing was committed.
        return Collections.emptyList();
    }

    @Override
    public void installActions() {
        // Repeated calls do nothing once an action exists.
        if (action != null) {
            return;
        }
        try {
            action = new RemoteCommitAction();
            installAction(action);
        } catch (Exception e) {
            // Reset on failure so a later call can try to install again.
            action = null;
        }
    }

    protected void installAction(IAction action) {
        IViewPart view = RepositoryManagerHelper.findRepositoryView();
        // Without an open repository view, the action stays unattached to any toolbar.
        if (view != null) {
            IActionBars actionBars = view.getViewSite().getActionBars();
            actionBars.getToolBarManager().add(action);
            actionBars.updateActionBars();
        }
    }

    @Override
    protected boolean useSelection() {
        return true;
    }

}
