/*
 * Decides how a Git scheduling rule, which wraps an original rule and records a thread, relates to
 * other rules when the Eclipse job manager asks about containment or conflict. Each call first
 * checks whether the merge UI service reports a merge in progress. If no merge is running, both
 * checks unwrap any Git rule and delegate to the wrapped original rule, so the answers match the
 * underlying resources. During a merge, containment is granted broadly and conflicts are decided
 * by thread rather than by resource. This lets the merging thread take further rules without
 * waiting on rules held by other threads.
 */
package org.talend.repository.gitprovider.schedulingrule;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.runtime.schedulingrule.ITalendSchedulingRule;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.gitprovider.utils.RuleUtil;

/**
 * Avoid deadlock when:<br />
 * 1. main thread is lock by merge ui service; <br />
 * 2. some other thread lock the rule from git resolve for changes detect; <br />
 * and main thread after that wants to lock the rule for modification; <br />
 * 
 * As main thread would be used later by other services, so the thread is the key. Same thread will check
 * {@link ITalendSchedulingRule#getRuleThread()}
 * 
 * <br />
 */
public class RuleScheduler {

    /**
     * True only while the merge service exists and reports a merge in progress. A failure while
     * asking it is reported and treated as not merging. The check is re-evaluated on every call,
     * so consecutive calls can switch between the two paths.
     */
    protected boolean needToAvoidDeadLock() {
        boolean isNeedToAvoidDeadLock = false;
        IGitMergeUIService mergeService = GITUtil.getGitMergeUIService();
        if (mergeService != null) {
            try {
                if (mergeService.isMerging()) {
                    isNeedToAvoidDeadLock = true;
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        return isNeedToAvoidDeadLock;
    }

    public boolean contains(IGitSchedulingRule self, ISchedulingRule otherRule) {
        if (otherRule == null) {
            return false;
        }
        // Identity comes first, so a rule always contains itself in either mode.
        if (self == otherRule) {
            return true;
        }
        // Normal path: compare the wrapped original rules, so two Git wrappers over the same
        // resource behave exactly like the resources themselves.
        if (!needToAvoidDeadLock()) {
            // unwrap to check for resources again
            ISchedulingRule orginalRule = otherRule;
            if (otherRule instanceof IGitSchedulingRule) {
                orginalRule = ((IGitSchedulingRule) otherRule).getOriginalSchedulingRule();
            }
            return self.getOriginalSchedulingRule().contains(orginalRule);
        }

        // During a merge, any Talend rule, resource or multi-rule counts as contained. A thread
        // already holding this rule can then begin those rules as nested rules instead of
        // blocking.
        if (otherRule instanceof ITalendSchedulingRule) {
            return true;
        }
        if (otherRule instanceof IResource) {
            return true;
        }
        if (otherRule instanceof MultiRule) {
            return true;
        }
        // Other rule kinds fall back to the same unwrapped comparison used outside a merge.
        ISchedulingRule orginalRule = otherRule;
        if (otherRule instanceof IGitSchedulingRule) {
            orginalRule = ((IGitSchedulingRule) otherRule).getOriginalSchedulingRule();
        }
        return self.getOriginalSchedulingRule().contains(orginalRule);
    }

    public boolean isConflicting(IGitSchedulingRule self, ISchedulingRule rule) {
        if (rule == null) {
            return false;
        }
        if (self == rule) {
            return true;
        }
        // During a merge only the owning thread matters. Rules recorded for the same thread
        // conflict; rules from different threads never do, whatever resources they cover.
        if (needToAvoidDeadLock()) {
            if (rule instanceof ITalendSchedulingRule) {
                if (self.getRuleThread() == ((ITalendSchedulingRule) rule).getRuleThread()) {
                    return true;
                }
            } else if (rule instanceof MultiRule) {
                // For a multi-rule, only the first Talend rule found inside it decides, by
                // comparing its thread.
                List<ITalendSchedulingRule> talendRules = RuleUtil.getAllTalendSchedulingRules((MultiRule) rule);
                if (talendRules != null && !talendRules.isEmpty()) {
                    if (self.getRuleThread() == talendRules.get(0).getRuleThread()) {
                        return true;
                    }
                }
            } else if (rule instanceof IResource) {
                // A bare resource carries no thread, so the calling thread is compared instead.
                if (self.getRuleThread() == Thread.currentThread()) {
                    return true;
                }
            }
            // Unknown rule types and differing threads both end here as non-conflicting.
            return false;
        }

        ISchedulingRule originalRule = rule;
        if (rule instanceof IGitSchedulingRule) {
            originalRule = ((IGitSchedulingRule) rule).getOriginalSchedulingRule();
        }
        // Identical unwrapped rules conflict before the original rule is asked.
        if (self.getOriginalSchedulingRule() == originalRule) {
            return true;
        }
        return self.getOriginalSchedulingRule().isConflicting(originalRule);
    }
}
