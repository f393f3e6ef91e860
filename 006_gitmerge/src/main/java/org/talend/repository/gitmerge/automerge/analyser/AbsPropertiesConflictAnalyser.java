/*
 * Narrows the single-info analyse step to properties conflicts. An info that is not an
 * IPropertiesConflictInfo raises IllegalArgumentException, and the base class's public analyse
 * turns that into a MergeException. A properties info is passed on, already cast, to the typed
 * abstract overload.
 */
package org.talend.repository.gitmerge.automerge.analyser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IPropertiesConflictInfo;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;

public abstract class AbsPropertiesConflictAnalyser extends AbsSingleFileConflictAnalyser implements
        IPropertiesConflictAnalyser {

    @Override
    protected IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) throws Exception {
        if (!(conflictInfo instanceof IPropertiesConflictInfo)) {
            throw new IllegalArgumentException("conflictInfo should be an instance of IPropertiesConflictInfo");
        }
        return this.analyse(monitor, context, project, (IPropertiesConflictInfo) conflictInfo);
    }

    /**
     * Concrete properties analysers implement this. It receives the cast info and returns a
     * solution, or null to offer none.
     */
    protected abstract IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IPropertiesConflictInfo propertiesConflictInfo) throws Exception;

}
