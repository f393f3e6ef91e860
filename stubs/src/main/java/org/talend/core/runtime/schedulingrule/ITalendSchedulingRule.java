// Stand-in for the host's scheduling rule type: the marker of the host's own job scheduling rules.
package org.talend.core.runtime.schedulingrule;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public interface ITalendSchedulingRule extends ISchedulingRule {

    /** The thread the rule was taken for. */
    Thread getRuleThread();

    void setRuleThread(Thread thread);
}
