/*
 * Wraps an existing workspace Resource rule in a Resource subclass on the same path and workspace,
 * so it still passes Resource type checks. Its contains and isConflicting are decided by its
 * RuleScheduler. The wrapped rule still supplies getType. The thread and scheduler can be replaced
 * later by GitSchedulingRuleManager, the job listener and RealtimeWorkspaceProjectsRule.
 */
package org.talend.repository.gitprovider.schedulingrule;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Git scheduling rule wrapping an original {@link Resource} based scheduling rule.
 *
 */
public class GitResourceSchedulingRule extends Resource implements IGitSchedulingRule, IRuleSchedulerChangable {

    /**
     * This is set after the superclass constructor runs, so getType relies on it only after
     * construction.
     */
    private Resource baseRule;

    private Thread ruleThread;

    private RuleScheduler scheduler;

    public GitResourceSchedulingRule(Resource bRule) {
        // The path and workspace are copied from the wrapped rule. The workspace is cast to the
        // internal Workspace class, so any other IWorkspace implementation throws
        // ClassCastException.
        this(bRule.getFullPath(), bRule.getWorkspace());
        this.baseRule = bRule;

        // cache the current thread at the time the rule is created
        this.ruleThread = Thread.currentThread();

        // create a new schedule for each rule
        this.scheduler = new RuleScheduler();
    }

    protected GitResourceSchedulingRule(IPath path, IWorkspace workspace) {
        super(path, (Workspace) workspace);
    }

    @Override
    public boolean contains(ISchedulingRule rule) {
        // Both checks pass this rule as the first argument, so the result depends on whichever
        // scheduler is currently set.
        return this.scheduler.contains(this, rule);
    }

    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        return this.scheduler.isConflicting(this, rule);
    }

    @Override
    public ISchedulingRule getOriginalSchedulingRule() {
        return baseRule;
    }

    /**
     *
     * return the original scheduling rule type
     *
     */
    @Override
    public int getType() {
        return this.baseRule.getType();
    }

    @Override
    public Thread getRuleThread() {
        return this.ruleThread;
    }

    @Override
    public void setRuleThread(Thread thread) {
        this.ruleThread = thread;
    }

    @Override
    public RuleScheduler getRuleScheduler() {
        return this.scheduler;
    }

    @Override
    public void setRuleScheduler(RuleScheduler ruleScheduler) {
        // A null scheduler is rejected, so contains and isConflicting never call through null.
        if (ruleScheduler == null) {
            throw new NullPointerException();
        }
        this.scheduler = ruleScheduler;
    }

}
