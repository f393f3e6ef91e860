/*
 * Narrows the single-info analyse step to file conflicts. An info that is not an IFileConflictInfo
 * raises IllegalArgumentException, and the base class's public analyse turns that into a
 * MergeException. A file info is passed on, already cast, to the typed abstract overload.
 */
package org.talend.repository.gitmerge.automerge.analyser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IFileConflictInfo;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;

public abstract class AbsFileConflictAnalyser extends AbsSingleFileConflictAnalyser implements IFileConflictAnalyser {

    @Override
    protected IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) throws Exception {
        if (!(conflictInfo instanceof IFileConflictInfo)) {
            throw new IllegalArgumentException("conflictInfo should be an instance of IFileConflictInfo");
        }
        return this.analyse(monitor, context, project, (IFileConflictInfo) conflictInfo);
    }

    /**
     * Concrete file analysers implement this. It receives the cast info and returns a solution, or
     * null to offer none.
     */
    protected abstract IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IFileConflictInfo fileConflictInfo) throws Exception;

}
