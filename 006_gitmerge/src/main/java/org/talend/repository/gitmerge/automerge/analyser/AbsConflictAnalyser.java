/*
 * Base analyser that turns a flat list of conflict infos into resolve solutions. The public final
 * analyse collects the infos under their conflict item, runs the per-item overload on each group,
 * stamps every solution with this analyser's id and lifts its info from CAN_NOT_MERGE to
 * CAN_MERGE. The per-item overload skips merged infos and gives each INoneConflictInfo a dummy
 * solution. It sends every other info to the abstract single-info analyse, either directly or
 * through analyseMissingPart when a version is absent. Subclasses must supply that abstract step
 * and may override the protected hooks.
 */
package org.talend.repository.gitmerge.automerge.analyser;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Priority;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.info.INoneConflictInfo;
import org.talend.repository.gitmerge.automerge.result.ConflictAnalyseResult;
import org.talend.repository.gitmerge.automerge.result.IConflictAnalyseResult;
import org.talend.repository.gitmerge.automerge.solution.DummyConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.ESolutionExecutionPoint;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;
import org.talend.repository.gitmerge.enums.EAutoMergeStatus;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;

public abstract class AbsConflictAnalyser implements IConflictAnalyser {

    private String id;

    private String description;

    /**
     * Value reported by getOrder: 10000 unless setOrder replaces it.
     */
    private double order = 10000;

    /**
     * Getter for id.
     * 
     * @return the id
     */
    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Sets the id.
     * 
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter for description.
     * 
     * @return the description
     */
    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the description.
     * 
     * @param description the description to set
     */

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Subclasses cannot override this entry point. They plug in through the protected overloads
     * below, so grouping, id stamping and the status update always happen.
     */
    @Override
    public final IConflictAnalyseResult analyse(IProgressMonitor monitor, IAutoMergeContext context,
            List<IConflictInfo> conflictInfos) throws MergeException {
        try {
            ConflictAnalyseResult result = new ConflictAnalyseResult();

            List<IConflictResolveSolution> solutions = result.getSolutions();
            // LinkedHashMap keeps items in the order their first info appears. For example, infos
            // for items A, B, A give keys A then B, and solutions are produced in that item order.
            Map<AbstractConflictItem, List<IConflictInfo>> itemConflictMap = new LinkedHashMap<>();
            for (IConflictInfo conflictInfo : conflictInfos) {
                AbstractConflictItem conflictItem = conflictInfo.getConflictItem();
                MergeUtils.mergeResult(itemConflictMap, conflictItem, Arrays.asList(conflictInfo));
            }
            for (Map.Entry<AbstractConflictItem, List<IConflictInfo>> item : itemConflictMap.entrySet()) {
                List<IConflictResolveSolution> resolve = analyse(monitor, context, item.getKey(), item.getValue());
                // A null or empty list from the per-item step adds nothing.
                if (null != resolve && !resolve.isEmpty()) {
                    solutions.addAll(resolve);
                }
            }

            for (IConflictResolveSolution solution : solutions) {
                updateAnalyseId(solution);
                IConflictInfo conflictInfo = solution.getConflictInfo();
                // Only CAN_NOT_MERGE is raised to CAN_MERGE. Every other status, MERGED included,
                // is left as it was.
                if (EAutoMergeStatus.CAN_NOT_MERGE.equals(conflictInfo.getAutoMergeStatus())) {
                    conflictInfo.updateAutoMergeStatus(EAutoMergeStatus.CAN_MERGE);
                }
            }
            return result;
        } catch (Throwable e) {
            if (e instanceof MergeException) {
                throw (MergeException) e;
            }
            throw new MergeException(e);
        }
    }

    /**
     * Handles all infos of one conflict item. Overriding it replaces the whole per-info routing
     * below for that item.
     */
    protected List<IConflictResolveSolution> analyse(IProgressMonitor monitor, IAutoMergeContext context,
            AbstractConflictItem conflictItem, List<IConflictInfo> conflictInfos) throws Exception {
        List<IConflictResolveSolution> solutions = MergeUtils.createResizeList(IConflictResolveSolution.class);
        for (IConflictInfo conflictInfo : conflictInfos) {
            Project project = conflictInfo.getConflictProject();
            // An info already MERGED by another analyser gets no solution from this one.
            if (!canAnalyse(monitor, context, project, conflictInfo)) {
                continue;
            }
            IConflictResolveSolution solution = null;
            // for INoneConflictInfo
            solution = handleNoneConflictInfo(monitor, context, project, conflictInfo);
            // A non-null result means the info was an INoneConflictInfo, so it bypasses the
            // version checks.
            if (solution != null) {
                solutions.add(solution);
                continue;
            }

            ConflictFile conflictFile = conflictInfo.getConflictFile();

            boolean hasSelfVersion = conflictFile.hasSelfVersion();
            boolean hasTheirVersion = conflictFile.hasTheirVersion();
            // With both versions present, the abstract analyse runs directly. Otherwise
            // analyseMissingPart is called, and by default it makes the same call, so subclasses
            // see both cases unless they override that hook.
            if (hasSelfVersion && hasTheirVersion) {
                // when both versions are present
                solution = analyse(monitor, context, project, conflictInfo);
            } else {
                // when one version or neither version is present
                solution = analyseMissingPart(monitor, context, project, conflictInfo);
            }
            // Null means this analyser offers nothing for that info.
            if (solution != null) {
                solutions.add(solution);
            }
        }
        // The id is stamped here as well, so this list carries the analyser's id even when this
        // overload is called on its own.
        solutions.forEach(s -> updateAnalyseId(s));
        return solutions;
    }

    protected void updateAnalyseId(IConflictResolveSolution solution) {
        solution.setAnalyserId(this.getId());
    }

    /**
     * Returns false only for MERGED and true for every other status. A null status makes the enum
     * switch throw NullPointerException, and the public analyse wraps that in MergeException.
     */
    protected boolean canAnalyse(IProgressMonitor monitor, IAutoMergeContext context, Project project,
            IConflictInfo conflictInfo) {
        // skip conflicts already merged
        switch (conflictInfo.getAutoMergeStatus()) {
        case MERGED:
            // The note is built as an Exception and passed to ExceptionHandler at INFO priority.
            // Nothing is reported when auto-merge logging is off.
            if (MergeUtils.enableAutoMergeLog()) {
                ExceptionHandler.process(new Exception(
                        "Conflict has been handled by other analysers, conflictInfo: " + conflictInfo), Priority.INFO);
            }
            return false;
        default:
            return true;
        }
    }

    /**
     * For an INoneConflictInfo, returns a DummyConflictResolveSolution set to run during the
     * integrity check with absolute order 1E08, that is 100,000,000. For any other info it returns
     * null, so normal analysis goes on.
     */
    protected IConflictResolveSolution handleNoneConflictInfo(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IConflictInfo conflictInfo) {
        if (conflictInfo instanceof INoneConflictInfo) {
            DummyConflictResolveSolution solution = new DummyConflictResolveSolution(conflictInfo);
            solution.setExecutionPoint(ESolutionExecutionPoint.DURING_CHECK_INTEGRITY);
            solution.setAbsoluteOrder(1E08);
            return solution;
        }
        return null;
    }

    /**
     * Receives infos missing the self version, the their version or both. The default treats them
     * like complete infos.
     */
    protected IConflictResolveSolution analyseMissingPart(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IConflictInfo conflictInfo) throws Exception {
        return analyse(monitor, context, project, conflictInfo);
    }

    /**
     * The one step every concrete analyser must supply: a single solution, or null, for one info.
     */
    protected abstract IConflictResolveSolution analyse(IProgressMonitor monitor, IAutoMergeContext context,
            Project project, IConflictInfo conflictInfo) throws Exception;

    @Override
    public double getOrder() {
        return this.order;
    }

    public void setOrder(double order) {
        this.order = order;
    }
}
