/*
 * Placeholder solution that edits nothing. Its hook only checks the monitor for cancellation, and
 * the inherited resolve flow still marks the conflict MERGED afterwards.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.utils.MergeUtils;

public class DummyConflictResolveSolution extends AbsConflictResolveSolution {

    public DummyConflictResolveSolution(IConflictInfo conflictInfo) {
        super(conflictInfo);
        // Nothing is modified, so automatic saving of the conflict item is turned off.
        this.setSaveAutomatically(false);
    }

    @Override
    protected void doResolve(IProgressMonitor monitor, Project project, IAutoMergeContext context)
            throws MergeException {
        MergeUtils.checkCancel(monitor);
    }
}
