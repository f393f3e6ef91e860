/*
 * Wraps an Eclipse MultiRule so that locking decisions can depend on a Git merge in progress and
 * on which thread owns the rule. contains treats Talend, resource and multi rules as always
 * contained, and otherwise unwraps Git rules and delegates to the wrapped rule. isConflicting
 * first asks the merge UI service, when it is registered, whether a merge is running. During a
 * merge, Talend rules conflict only on the same thread, and resource or multi rules always
 * conflict. In every other case both methods compare against the wrapped rule, using the other
 * rule's original when it is a Git rule.
 */
package org.talend.repository.gitprovider.schedulingrule;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.runtime.schedulingrule.ITalendSchedulingRule;
import org.talend.repository.gitmerge.services.IGitMergeUIService;

public class GitMultiRule extends MultiRule implements IGitSchedulingRule {

    /**
     * Cached lazily by getGitMergeUIService and shared by all instances; it stays null until the
     * service is registered.
     */
    private static IGitMergeUIService gitMergeUIService;

    /**
     * Captured at construction, so it holds the thread that built the rule unless setRuleThread
     * replaces it; during a merge it is compared with Talend rules' threads.
     */
    private Thread currentThread = Thread.currentThread();

    private MultiRule baseRule;

    public GitMultiRule(MultiRule oRule) {
        // The superclass gets the same children, so inherited MultiRule behaviour matches the
        // wrapped rule.
        super(oRule.getChildren());
        baseRule = oRule;
    }

    @Override
    public boolean contains(ISchedulingRule rule) {
        if (rule == null) {
            return false;
        }
        if (this == rule) {
            return true;
        }

        if (rule instanceof ITalendSchedulingRule) {
            return true;
        }

        if (rule instanceof IResource) {
            return true;
        }

        if (rule instanceof MultiRule) {
            return true;
        }

        // Unwrapping lets a Git rule be checked as the rule it wraps.
        ISchedulingRule orginalRule = rule;
        if (rule instanceof IGitSchedulingRule) {
            orginalRule = ((IGitSchedulingRule) rule).getOriginalSchedulingRule();
        }

        return baseRule.contains(orginalRule);
    }

    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        if (rule == null) {
            return false;
        }
        if (this == rule) {
            return true;
        }

        IGitMergeUIService mergeService = getGitMergeUIService();
        if (mergeService != null) {
            try {
                if (mergeService.isMerging()) {
                    if (rule instanceof ITalendSchedulingRule) {
                        // while merging, a Talend rule conflicts only when it runs on the same thread
                        if (((ITalendSchedulingRule) rule).getRuleThread() == this.getRuleThread()) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    if (rule instanceof IResource) {
                        return true;
                    }

                    if (rule instanceof MultiRule) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // A failing merge check is only logged, and the method falls through to the
                // wrapped-rule comparison as if no merge were running.
                ExceptionHandler.process(e);
            }
        }

        ISchedulingRule originalRule = rule;
        if (rule instanceof IGitSchedulingRule) {
            originalRule = ((IGitSchedulingRule) rule).getOriginalSchedulingRule();
        }

        // Another GitMultiRule wrapping the same MultiRule unwraps to baseRule and conflicts here
        // without asking the children.
        if (baseRule == originalRule) {
            return true;
        }
        return baseRule.isConflicting(originalRule);
    }

    @Override
    public Thread getRuleThread() {
        return currentThread;

    }

    @Override
    public void setRuleThread(Thread thread) {
        currentThread = thread;
    }

    @Override
    public ISchedulingRule getOriginalSchedulingRule() {
        return baseRule;
    }

    private static IGitMergeUIService getGitMergeUIService() {
        // The registry lookup repeats on each call until the service is registered, then the
        // cached instance is reused.
        if (gitMergeUIService == null
                && GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
            gitMergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault()
                    .getService(IGitMergeUIService.class);
        }
        return gitMergeUIService;
    }

}
