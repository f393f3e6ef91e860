/*
 * A MultiRule whose children are not stored. Each getChildren call recomputes them from the
 * current scheduling rule of each listed JGit Repository. Each rebuild pushes this rule's thread,
 * and its scheduler when one is set, into the Talend and scheduler-changeable rules it finds. As a
 * result, contains and isConflicting always check freshly built children that carry this rule's
 * context.
 */
package org.talend.repository.gitprovider.schedulingrule;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jgit.lib.Repository;
import org.talend.core.runtime.schedulingrule.ITalendSchedulingRule;
import org.talend.repository.gitprovider.utils.RuleUtil;

/**
 * JGit based scheduling rule.
 *
 * Enable the real time scheduling rule refresh base on the {@link Repository } list.
 *
 */
public class RealtimeWorkspaceProjectsRule extends MultiRule implements ITalendSchedulingRule {

    /**
     * Starts as the creating thread. setRuleThread replaces it, and it is copied to the children
     * on each rebuild.
     */
    private Thread ruleThread = null;

    private List<Repository> repositories = null;

    /**
     * Stays null until setRuleScheduler is called. While it is null, the children keep their own
     * schedulers.
     */
    private RuleScheduler ruleScheduler = null;

    /**
     * Create a scheduling rule for the specified repositories
     *
     */
    public static RealtimeWorkspaceProjectsRule create(List<Repository> repositories) {
        // The empty nested array only satisfies the superclass; the real children come from the
        // repositories.
        return new RealtimeWorkspaceProjectsRule(new ISchedulingRule[0], repositories);
    }

    private RealtimeWorkspaceProjectsRule(ISchedulingRule[] nestedRules, List<Repository> repositories) {
        super(nestedRules);
        this.ruleThread = Thread.currentThread();
        this.repositories = repositories;
    }

    /**
     * Checks whether this rule contains another rule
     */
    @Override
    public boolean contains(ISchedulingRule rule) {
        if (this == rule) {
            return true;
        }
        final ISchedulingRule[] children = getChildren();
        // For a MultiRule argument, each of its children must be contained by some child of this
        // rule, so an argument with no children counts as contained. Example: with own children
        // {A, B} and other children {x, y}, the result is true only if A or B contains x and A or
        // B contains y.
        if (rule instanceof MultiRule) {
            final ISchedulingRule[] otherRules = ((MultiRule) rule).getChildren();
            for (ISchedulingRule otherRule : otherRules) {
                boolean found = false;
                int mine = 0;
                while (!found && mine < children.length) {
                    found = children[mine++].contains(otherRule);
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }
        // For a single rule, one containing child is enough. With no repositories there are no
        // children, so the result is false.
        for (ISchedulingRule rule2 : children) {
            if (rule2.contains(rule)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method declared on ISchedulingRule
     */
    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        if (this == rule) {
            return true;
        }
        final ISchedulingRule[] children = getChildren();
        // One conflicting pair of own child and other child is enough to report a conflict. If
        // either side has no children, there is no conflict.
        if (rule instanceof MultiRule) {
            final ISchedulingRule[] otherRules = ((MultiRule) rule).getChildren();
            for (ISchedulingRule otherRule : otherRules) {
                for (ISchedulingRule rule2 : children) {
                    if (rule2.isConflicting(otherRule)) {
                        return true;
                    }
                }
            }
            return false;
        }
        for (ISchedulingRule rule3 : children) {
            if (rule3.isConflicting(rule)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ISchedulingRule[] getChildren() {
        List<ISchedulingRule> rules = new LinkedList<>();
        repositories.forEach(r -> {
            rules.addAll(getChildren(r));
        });
        return rules.toArray(new ISchedulingRule[0]);
    }

    private List<ISchedulingRule> getChildren(Repository repository) {
        ISchedulingRule[] children = null;
        ISchedulingRule rule = RuleUtil.getRule(repository);
        // When the repository's rule is a MultiRule, every rule in the list from
        // RuleUtil.getSchedulingRules gets the thread and scheduler. Only the rule's direct
        // children are returned, though.
        if (rule instanceof MultiRule) {
            List<ISchedulingRule> allTalendSchedulingRules = RuleUtil.getSchedulingRules((MultiRule) rule, ISchedulingRule.class);
            if (allTalendSchedulingRules != null) {
                allTalendSchedulingRules.forEach(r -> {
                    if (r instanceof ITalendSchedulingRule) {
                        // update the rule thread if possible
                        ((ITalendSchedulingRule) r).setRuleThread(this.ruleThread);
                    }
                    if (this.ruleScheduler != null && r instanceof IRuleSchedulerChangable) {
                        ((IRuleSchedulerChangable) r).setRuleScheduler(this.ruleScheduler);
                    }
                });
            }
            // use nested rules directly
            children = ((MultiRule) rule).getChildren();
        } else {
            if (rule == null) {
                // A repository with no rule falls back to the manager's default Git rule for the
                // workspace root.
                rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(ResourcesPlugin.getWorkspace().getRoot());
            }
            if (rule instanceof ITalendSchedulingRule) {
                // update the rule thread if possible
                ((ITalendSchedulingRule) rule).setRuleThread(this.ruleThread);
            }
            if (ruleScheduler != null && rule instanceof IRuleSchedulerChangable) {
                ((IRuleSchedulerChangable) rule).setRuleScheduler(this.ruleScheduler);
            }
            children = new ISchedulingRule[] { rule };
        }
        List<ISchedulingRule> result = null;
        // A MultiRule that reports null children adds nothing instead of failing.
        if (children == null) {
            result = Collections.EMPTY_LIST;
        } else {
            result = Arrays.asList(children);
        }
        return result;
    }

    @Override
    public Thread getRuleThread() {
        return ruleThread;
    }

    @Override
    public void setRuleThread(Thread thread) {
        this.ruleThread = thread;
    }

    public void setRuleScheduler(RuleScheduler ruleScheduler) {
        this.ruleScheduler = ruleScheduler;
    }

}
