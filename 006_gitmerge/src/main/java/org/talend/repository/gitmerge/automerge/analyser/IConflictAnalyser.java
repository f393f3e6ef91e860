/*
 * Contract used to identify an analyser, run it on a list of conflict infos, read its order value
 * and reset it through clear.
 */
package org.talend.repository.gitmerge.automerge.analyser;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.result.IConflictAnalyseResult;
import org.talend.repository.gitmerge.exceptions.MergeException;

public interface IConflictAnalyser {

    /**
     * Getter for id.
     * 
     * @return the id
     */
    String getId();

    /**
     * Getter for description.
     * 
     * @return the description
     */
    String getDescription();

    IConflictAnalyseResult analyse(IProgressMonitor monitor, IAutoMergeContext context, List<IConflictInfo> conflictInfos)
            throws MergeException;

    /**
     * The default throws UnsupportedOperationException, so any caller that reaches it needs an
     * analyser that overrides it. Its message ties this to analysers configured without
     * extractorIDs.
     */
    default boolean checkSupportManually(IProgressMonitor monitor, IAutoMergeContext context,
            IConflictInfo conflictInfo) {
        throw new UnsupportedOperationException(
                "This method is not implemented yet, if you didn't configure extractorIDs in extension, you have to implement/overwrite this method to check support manually.");
    }

    /**
     * The default does nothing, so analysers with nothing to reset need not override it.
     */
    default void clear() {

    }

    double getOrder();

}
