package org.talend.repository.gitprovider.schedulingrule;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Git scheduling rule wrapping an original scheduling rule, delegating the checks to a {@link RuleScheduler}.
 *
 */
public class GitDefaultSchedulingRule implements IGitSchedulingRule, IRuleSchedulerChangable {

    private ISchedulingRule baseRule;

    /**
     * Starts as the creating thread. GitJobChangeListener replaces it with the job's worker thread
     * once the job starts running.
     */
    private Thread ruleThread;

    private RuleScheduler scheduler;

    public GitDefaultSchedulingRule(ISchedulingRule bRule) {
        this.baseRule = bRule;

        // cache the current thread at the time the rule is created
        this.ruleThread = Thread.currentThread();

        // create a new schedule for each rule
        this.scheduler = new RuleScheduler();
    }

    @Override
    public boolean contains(ISchedulingRule rule) {
        // The answer comes from the scheduler, with this rule passed as the owner side.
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
        // Null is rejected, so contains and isConflicting always have a scheduler to delegate to.
        if (ruleScheduler == null) {
            throw new NullPointerException();
        }
        this.scheduler = ruleScheduler;
    }

}
