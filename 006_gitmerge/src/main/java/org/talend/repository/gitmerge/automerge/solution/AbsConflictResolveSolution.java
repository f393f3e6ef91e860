/*
 * Base implementation of a conflict resolve solution that stores the conflict info together with
 * the settings read when scheduling: execution point, relative and absolute order, analyser id,
 * and the save and skip flags. The interface's default resolve calls doResolve here, which
 * forwards to the abstract project-level doResolve using the project of the conflict info.
 * Subclasses change the defaults through the setters, as DummyConflictResolveSolution does in its
 * constructor.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.enums.EAutoMergeStatus;
import org.talend.repository.gitmerge.exceptions.MergeException;

public abstract class AbsConflictResolveSolution implements IConflictResolveSolution {

    private IConflictInfo conflictInfo;

    /**
     * Default stage; the interface asks the executor to separate solutions into stages by this
     * value.
     */
    private ESolutionExecutionPoint executionPoint = ESolutionExecutionPoint.BEFORE_CHECK_INTEGRITY;

    /**
     * Both orders default to 10000.0. Both comparators sort ascending, so a solution that keeps
     * the default runs after any solution that sets a smaller value.
     */
    private double relativeOrder = 10000.0;

    private double absoluteOrder = 10000.0;

    private String analyserId;

    /**
     * When true, the solution's conflict item is to be saved automatically; a subclass that saves
     * the item itself should set this to false.
     */
    private boolean saveAutomatically = true;

    private boolean skipIfResolved = true;

    public AbsConflictResolveSolution(IConflictInfo conflictInfo) {
        setConflictInfo(conflictInfo);

        // Creating a solution for a conflict marked CAN_NOT_MERGE upgrades that conflict to
        // CAN_MERGE, so any info that receives a solution is reported as mergeable.
        if (conflictInfo != null && EAutoMergeStatus.CAN_NOT_MERGE.equals(conflictInfo.getAutoMergeStatus())) {
            conflictInfo.updateAutoMergeStatus(EAutoMergeStatus.CAN_MERGE);
        }

        // Starts from the interface default, which is true. The interface default is called
        // explicitly because this class overrides skipIfResolved to return the field.
        skipIfResolved = IConflictResolveSolution.super.skipIfResolved();
    }

    @Override
    public void doResolve(IProgressMonitor monitor, IAutoMergeContext context) throws MergeException {
        // The interface's resolve reaches this only when the info is not yet MERGED or skipping is
        // turned off.
        doResolve(monitor, getConflictInfo().getConflictProject(), context);
    }

    /**
     * Subclass hook that does the actual resolution against the given project. resolve calls
     * afterResolved, which marks the info MERGED, only after this returns, so throwing
     * MergeException leaves the status unchanged.
     */
    protected abstract void doResolve(IProgressMonitor monitor, Project project, IAutoMergeContext context)
            throws MergeException;

    @Override
    public IConflictInfo getConflictInfo() {
        return conflictInfo;
    }

    public void setConflictInfo(IConflictInfo conflictInfo) {
        this.conflictInfo = conflictInfo;
    }

    @Override
    public ESolutionExecutionPoint getExecutionPoint() {
        return executionPoint;
    }

    public void setExecutionPoint(ESolutionExecutionPoint executionPoint) {
        this.executionPoint = executionPoint;
    }

    /**
     * Both analyser hooks return false, so by default a solution requests no ordering relative to
     * other analysers. AdvancedConflictResolveSolutionComparator then decides on its other rules,
     * or on the other solution's hooks.
     */
    @Override
    public boolean shouldExecuteBeforeAnalyser(String analyserId) {
        return false;
    }

    @Override
    public boolean shouldExecuteAfterAnalyser(String analyserId) {
        return false;
    }

    @Override
    public boolean skipIfResolved() {
        return this.skipIfResolved;
    }

    public void setSkipIfResolved(boolean skipIfResolved) {
        this.skipIfResolved = skipIfResolved;
    }

    @Override
    public double getRelativeOrder() {
        return this.relativeOrder;
    }

    public void setRelativeOrder(double relativeOrder) {
        this.relativeOrder = relativeOrder;
    }

    @Override
    public double getAbsoluteOrder() {
        return this.absoluteOrder;
    }

    public void setAbsoluteOrder(double absoluteOrder) {
        this.absoluteOrder = absoluteOrder;
    }

    @Override
    public String getAnalyserId() {
        return this.analyserId;
    }

    @Override
    public void setAnalyserId(String analyserId) {
        this.analyserId = analyserId;
    }

    @Override
    public boolean shouldSaveAutomatically() {
        return this.saveAutomatically;
    }

    public void setSaveAutomatically(boolean saveAutomatically) {
        this.saveAutomatically = saveAutomatically;
    }

    @Override
    public String toString() {
        String className = getClass().getSimpleName();
        // getSimpleName is empty for anonymous classes, so the full class name is used instead.
        if (StringUtils.isBlank(className)) {
            className = getClass().getName();
        }
        return className + " [conflictInfo=" + this.conflictInfo + ", executionPoint=" + this.executionPoint
                + ", relativeOrder=" + Double.toString(this.relativeOrder) + ", absoluteOrder="
                + Double.toString(this.absoluteOrder) + ", analyserId=" + this.analyserId + ", saveAutomatically="
                + this.saveAutomatically + "]";
    }

}
