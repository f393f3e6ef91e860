/*
 * Provides the base for conflict-tree actions. It supplies the current selection from the merge
 * manager's conflict tree, and a helper that reloads one node's local version after a change. The
 * reload runs as a repository work unit against the project that owns the conflict, so subclasses
 * call it once per node after changing that node's state.
 */
package org.talend.repository.gitmerge.ui.actions;

import java.util.Collections;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.managers.AbstractProjectConflictManager;
import org.talend.repository.gitmerge.ui.items.ui.ConflictItemNode;
import org.talend.repository.gitmerge.ui.managers.MergeManager;

abstract public class AbstractConflictUIItemAction extends Action {

    /**
     * Passes on whatever the merge manager throws; the subclasses catch it, report it and then
     * find no usable selection.
     */
    public ISelection getSelection() throws Exception {
        return MergeManager.getInstance().getConflictTreeSelection();
    }

    protected void refreshLocalsVersion(final ConflictItemNode conflictItemNode) {
        try {
            // The project lookup falls back in steps: a null conflict item, a null manager or a
            // null project from the manager all lead to the current project.
            Project conflictProject = null;
            boolean skipInternalCommit = false;
            AbstractConflictItem conflictItem = conflictItemNode.getConflictItem();
            if (conflictItem != null) {
                AbstractProjectConflictManager projectConflictManager = conflictItem.getProjectConflictManager();
                if (projectConflictManager != null) {
                    conflictProject = projectConflictManager.getConflictProject();
                    skipInternalCommit = projectConflictManager.skipInternalCommit();
                }
            }
            if (conflictProject == null) {
                conflictProject = ProjectManager.getInstance().getCurrentProject();
            }

            RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>(conflictProject,
                    "Refresh " + conflictItemNode.getDisplayLabel()) { //$NON-NLS-1$

                @Override
                protected void run() throws LoginException, PersistenceException {
                    // Refresh failures are reported here, so they never escape the work unit body.
                    try {
                        conflictItemNode.refreshLocalVersion();
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                }
            };
            repositoryWorkUnit.setAvoidUpdateLocks(true);
            // When the manager asks to skip its internal commit, the unit is given an empty set of
            // files to commit.
            if (skipInternalCommit) {
                // no files are committed by this work unit
                repositoryWorkUnit.setSpecifiedCommitFiles(Collections.EMPTY_SET);
            }
            // Any failure while building or executing the work unit is reported by the outer catch
            // and not rethrown, so a calling loop goes on with its next node.
            ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(repositoryWorkUnit);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }
}
