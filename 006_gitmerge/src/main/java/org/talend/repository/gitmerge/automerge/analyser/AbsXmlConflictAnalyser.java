/*
 * Narrows the single-info analyse step to XML conflicts. An info that is not an IXmlConflictInfo
 * raises IllegalArgumentException, and the base class's public analyse turns that into a
 * MergeException. An XML info is passed on, already cast, to the typed abstract overload.
 */
package org.talend.repository.gitmerge.automerge.analyser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IXmlConflictInfo;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;

public abstract class AbsXmlConflictAnalyser extends AbsSingleFileConflictAnalyser implements IXmlConflictAnalyser {

    @Override
    protected IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) throws Exception {
        if (!(conflictInfo instanceof IXmlConflictInfo)) {
            throw new IllegalArgumentException("conflictInfo should be an instance of IXmlConflictInfo");
        }
        return this.analyse(monitor, context, project, (IXmlConflictInfo) conflictInfo);
    }

    /**
     * Concrete XML analysers implement this. It receives the cast info and returns a solution, or
     * null to offer none.
     */
    protected abstract IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IXmlConflictInfo xmlConflictInfo) throws Exception;

}
