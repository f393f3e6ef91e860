/*
 * Narrows the single-info analyse step to JSON conflicts. An info that is not an IJsonConflictInfo
 * raises IllegalArgumentException, and the base class's public analyse turns that into a
 * MergeException. A JSON info is passed on, already cast, to the typed abstract overload.
 */
package org.talend.repository.gitmerge.automerge.analyser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IJsonConflictInfo;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;

public abstract class AbsJsonConflictAnalyser extends AbsSingleFileConflictAnalyser implements IJsonConflictAnalyser {

    @Override
    protected IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) throws Exception {
        if (!(conflictInfo instanceof IJsonConflictInfo)) {
            throw new IllegalArgumentException("conflictInfo should be an instance of IJsonConflictInfo");
        }
        return this.analyse(monitor, context, project, (IJsonConflictInfo) conflictInfo);
    }

    /**
     * Concrete JSON analysers implement this. It receives the cast info and returns a solution, or
     * null to offer none.
     */
    protected abstract IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IJsonConflictInfo jsonConflictInfo) throws Exception;

}
