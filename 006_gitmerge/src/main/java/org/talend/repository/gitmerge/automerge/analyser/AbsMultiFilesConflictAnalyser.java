/*
 * Splits the single-info analyse step by info type, sending properties, JSON, file and XML
 * conflicts to separate hooks. Each hook returns null until a subclass overrides it. The type
 * checks run in that fixed order, so an info that implements more than one of these interfaces
 * reaches only the first matching hook.
 */
package org.talend.repository.gitmerge.automerge.analyser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IFileConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IJsonConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IPropertiesConflictInfo;
import org.talend.repository.gitmerge.automerge.info.IXmlConflictInfo;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;

public abstract class AbsMultiFilesConflictAnalyser extends AbsConflictAnalyser implements IMultiFilesConflictAnalyser {

    @Override
    protected IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) throws Exception {
        // Order matters here: properties, then JSON, then file, then XML. Reordering changes which
        // hook handles an info that matches several types.
        if (conflictInfo instanceof IPropertiesConflictInfo) {
            return this.analyseProperties(monitor, context, project, (IPropertiesConflictInfo) conflictInfo);
        } else if (conflictInfo instanceof IJsonConflictInfo) {
            return this.analyseJson(monitor, context, project, (IJsonConflictInfo) conflictInfo);
        } else if (conflictInfo instanceof IFileConflictInfo) {
            return this.analyseFile(monitor, context, project, (IFileConflictInfo) conflictInfo);
        } else if (conflictInfo instanceof IXmlConflictInfo) {
            return this.analyseXml(monitor, context, project, (IXmlConflictInfo) conflictInfo);
        }

        // An info of none of these four types gets no solution and raises no exception, unlike in
        // the single-type analysers.
        return null;
    }

    /**
     * Every default hook returns null, which the base class drops, so a subclass overrides only
     * the types it handles and the others yield nothing.
     */
    protected IConflictResolveSolution analyseXml(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IXmlConflictInfo xmlConflictInfo) throws Exception {
        return null;
    }

    protected IConflictResolveSolution analyseProperties(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IPropertiesConflictInfo propertiesConflictInfo) throws Exception {
        return null;
    }

    protected IConflictResolveSolution analyseJson(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IJsonConflictInfo jsonConflictInfo) throws Exception {
        return null;
    }

    protected IConflictResolveSolution analyseFile(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IFileConflictInfo fileConflictInfo) throws Exception {
        return null;
    }

}
