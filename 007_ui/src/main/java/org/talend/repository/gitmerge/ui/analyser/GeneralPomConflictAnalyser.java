/*
 * Recognises an XML merge conflict on the product version text of a project document and answers
 * it with a placeholder solution scheduled after the integrity check. Any other conflict key gets
 * null from this analyser.
 */
package org.talend.repository.gitmerge.ui.analyser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.analyser.AbsXmlConflictAnalyser;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IXmlConflictInfo;
import org.talend.repository.gitmerge.automerge.solution.AbsConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.DummyConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.ESolutionExecutionPoint;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;

public class GeneralPomConflictAnalyser extends AbsXmlConflictAnalyser {

    @Override
    protected IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext mergeContext,
            Project currentProject, IXmlConflictInfo conflictInfo) throws Exception {
        // Only this exact key matches. The key spells the XML node path down to the text node, so
        // a conflict on a sibling or parent node falls through to null.
        if ("#document.project.properties.talend.product.version.#text".equals(conflictInfo.getKey())) {
            AbsConflictResolveSolution solution = new DummyConflictResolveSolution(conflictInfo);
            // The placeholder is not run before the integrity check; it is deferred until after
            // it.
            solution.setExecutionPoint(ESolutionExecutionPoint.AFTER_CHECK_INTEGRITY);
            return solution;
        }
        return null;
    }

    @Override
    public double getOrder() {
        // Shifts the inherited order value by one, for example a parent order of 10 becomes 11.
        return super.getOrder() + 1;
    }

}
