package org.talend.repository.gitmerge.automerge.solution;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.enums.EAutoMergeStatus;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.i18n.Messages;
import org.talend.repository.gitmerge.utils.MergeUtils;

/**
 * A single resolution step for one conflict, with ordering keys read by the comparators.
 */
public interface IConflictResolveSolution {

    IConflictInfo getConflictInfo();

    /**
     * Checks cancellation, skips if already MERGED and skipIfResolved, else runs doResolve then
     * afterResolved.
     */
    default void resolve(IProgressMonitor monitor, IAutoMergeContext context) throws MergeException {
        MergeUtils.checkCancel(monitor);
        // The label only feeds progress text; a failed lookup is logged when enabled and the empty
        // label is kept.
        String label = StringUtils.EMPTY;
        try {
            IConflictInfo conflictInfo = getConflictInfo();
            label = conflictInfo.getConflictItem().getLabel();
        } catch (Throwable e) {
            if (MergeUtils.enableAutoMergeLog()) {
                ExceptionHandler.process(e);
            }
        }
        monitor.subTask(Messages.getString("IConflictResolveSolution.progress.begin", label));
        // Unlike the label lookup, a null conflict info here throws.
        IConflictInfo conflictInfo = getConflictInfo();
        // Several solutions can target one conflict; after the first marks it MERGED, later ones
        // skip unless they opt out.
        if (EAutoMergeStatus.MERGED.equals(conflictInfo.getAutoMergeStatus()) && skipIfResolved()) {
            try {
                Logger.getLogger(this.getClass()).info(
                        "ConflictInfo has been resolved by other solutions, skipped this solution. conflictInfo: "
                                + conflictInfo);
            } catch (Throwable e) {
                ExceptionHandler.process(e);
            }
            return;
        }
        // If doResolve throws, afterResolved does not run and the status is not set to MERGED.
        doResolve(monitor, context);
        afterResolved(monitor, context);
        monitor.subTask(Messages.getString("IConflictResolveSolution.progress.end", label));
    }

    void doResolve(IProgressMonitor monitor, IAutoMergeContext context) throws MergeException;

    /**
     * Overrides should keep the MERGED update, or later solutions for this conflict will not skip.
     */
    default void afterResolved(IProgressMonitor monitor, IAutoMergeContext context) throws MergeException {
        IConflictInfo conflictInfo = getConflictInfo();
        conflictInfo.updateAutoMergeStatus(EAutoMergeStatus.MERGED);
    }

    default boolean skipIfResolved() {
        return true;
    }

    /**
     * Should save the solution's conflictItem automatically.<br/>
     * Please return false if you have already saved it.
     * 
     * @return whether should or not
     */
    boolean shouldSaveAutomatically();

    /**
     * Executor should separate all {@link IConflictResolveSolution} into stages corresponding to the value of
     * {@link ESolutionExecutionPoint}
     * 
     * @return stage corresponding to this solution
     */
    ESolutionExecutionPoint getExecutionPoint();

    /**
     * @param analyserId id of the other solution's analyser
     * @return if current solution's analysis result is relative to the value of analyserId, then if current solution's
     *         execution order should be before it or not
     */
    boolean shouldExecuteBeforeAnalyser(String analyserId);

    /**
     * @param analyserId id of the other solution's analyser
     * @return if current solution's analysis result is relative to the value of analyserId, then if current solution's
     *         execution order should be after it or not
     */
    boolean shouldExecuteAfterAnalyser(String analyserId);

    /**
     * Solution with larger relativeOrder will be executed later while both solutions have the same EItemType
     * 
     * @see #shouldExecuteBeforeAnalyser(String)
     * @see #shouldExecuteAfterAnalyser(String)
     * 
     * @return relativeOrder
     */
    double getRelativeOrder();

    /**
     * Solution with larger absoluteOrder will be executed later even if they are not relative/similar
     * 
     * @see #getRelativeOrder()
     * 
     * @return absoluteOrder
     */
    double getAbsoluteOrder();

    /**
     * ID, maybe be used while doing sort of multi-IConflictResolveSolutions
     * 
     * @see #shouldExecuteBeforeAnalyser(String)
     * @see #shouldExecuteAfterAnalyser(String)
     * 
     * @return analyserId
     */
    String getAnalyserId();

    void setAnalyserId(String analyserId);

}
