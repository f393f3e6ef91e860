/*
 * Turns plain scheduling rules into Git-aware ones and keeps their threads and schedulers current.
 * A single, lazily created instance registers a GitJobChangeListener with the Eclipse job manager.
 * That listener calls updateShedulingRuleThread when a job starts running. Rules from the current
 * project, a given project or any base rule go through one dispatch. It wraps non-Talend rules and
 * mostly returns them inside a MultiRule.
 */
package org.talend.repository.gitprovider.schedulingrule;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.talend.core.model.general.Project;
import org.talend.core.runtime.schedulingrule.ITalendSchedulingRule;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.GitResourceRuleFactory;

public class GitSchedulingRuleManager {

    private static GitSchedulingRuleManager instance;

    private GitSchedulingRuleManager() {
        // Because the listener is added in the constructor, it is registered once for each
        // instance created.
        Job.getJobManager().addJobChangeListener(new GitJobChangeListener());
    }

    public static GitSchedulingRuleManager getInstance() {
        if (instance == null) {
            instance = new GitSchedulingRuleManager();
        }
        return instance;
    }

    public ISchedulingRule getDefaultGitSchedulingRule() {
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        return getDefaultGitSchedulingRule(currentProject);
    }

    public ISchedulingRule getDefaultGitSchedulingRule(Project project) {
        return getDefaultGitSchedulingRule(GitResourceRuleFactory.getRepositoryRule(project));
    }

    /**
     * The check order matters. RealtimeWorkspaceProjectsRule is both a MultiRule and a Talend
     * rule, so it is tested first and stays unwrapped. GitResourceSchedulingRule is both a Talend
     * rule and a Resource, so the Talend test stops it being wrapped twice.
     */
    public ISchedulingRule getDefaultGitSchedulingRule(ISchedulingRule baseRule) {
        if (baseRule == null) {
            return null;
        }
        if (baseRule instanceof RealtimeWorkspaceProjectsRule) {
            return baseRule;
        }
        if (baseRule instanceof ITalendSchedulingRule) {
            return new MultiRule(new ISchedulingRule[] { baseRule });
        }
        if (baseRule instanceof Resource) {
            ISchedulingRule gitRule = new GitResourceSchedulingRule((Resource) baseRule);

            return new MultiRule(new ISchedulingRule[] { gitRule });
        }
        if (baseRule instanceof MultiRule) {
            return convertMultiRule((MultiRule) baseRule);
        }
        // Any other rule, such as a plain custom ISchedulingRule, becomes a
        // GitDefaultSchedulingRule inside a one-element MultiRule.
        ISchedulingRule gitRule = new GitDefaultSchedulingRule(baseRule);
        return new MultiRule(new ISchedulingRule[] { gitRule });
    }

    public void updateShedulingRuleThread(ISchedulingRule rule, Thread thread) {
        if (rule == null) {
            return;
        }
        // Only Talend rules receive the thread. MultiRule children are visited recursively, and
        // other rules are ignored. A RealtimeWorkspaceProjectsRule takes the Talend branch, so its
        // computed children are not visited here.
        if (rule instanceof ITalendSchedulingRule) {
            ((ITalendSchedulingRule) rule).setRuleThread(thread);
        } else if (rule instanceof MultiRule) {
            ISchedulingRule[] children = ((MultiRule) rule).getChildren();
            if (children == null || children.length == 0) {
                return;
            }
            for (ISchedulingRule child : children) {
                updateShedulingRuleThread(child, thread);
            }
        }
    }

    public void updateRuleScheduler(ISchedulingRule rule, RuleScheduler ruleScheduler) {
        if (rule == null) {
            return;
        }
        // Tested before MultiRule because this rule rebuilds its children on every getChildren
        // call. Storing the scheduler lets it push that scheduler into each rebuilt child. It also
        // accepts null, while the IRuleSchedulerChangable implementations shown here throw on
        // null.
        if (rule instanceof RealtimeWorkspaceProjectsRule) {
            // update the scheduler for children rules with RealtimeWorkspaceProjectsRule caller
            ((RealtimeWorkspaceProjectsRule) rule).setRuleScheduler(ruleScheduler);
        } else if (rule instanceof IRuleSchedulerChangable) {
            ((IRuleSchedulerChangable) rule).setRuleScheduler(ruleScheduler);
        } else if (rule instanceof MultiRule) {
            ISchedulingRule[] children = ((MultiRule) rule).getChildren();
            if (children == null || children.length == 0) {
                return;
            }
            for (ISchedulingRule child : children) {
                updateRuleScheduler(child, ruleScheduler);
            }
        }
    }

    private MultiRule convertMultiRule(MultiRule baseRule) {
        ISchedulingRule[] rules = baseRule.getChildren();
        // A missing or empty child array returns the original rule. Example: children {talendRule,
        // plainRule} become {talendRule, MultiRule holding GitDefaultSchedulingRule(plainRule)}.
        if (rules == null || rules.length == 0) {
            return baseRule;
        }
        // keep Talend scheduling rules as they are, wrap the other ones
        ISchedulingRule[] newRules = new ISchedulingRule[rules.length];
        for (int i = 0; i < rules.length; i++) {
            ISchedulingRule rule = rules[i];
            if (rule instanceof ITalendSchedulingRule) {
                newRules[i] = rule;
            } else {
                newRules[i] = getDefaultGitSchedulingRule(rule);
            }
        }
        return new MultiRule(newRules);
    }

}
