package org.talend.repository.gitprovider.schedulingrule;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.talend.core.runtime.schedulingrule.ITalendSchedulingRule;

/**
 * Talend scheduling rule wrapping an original scheduling rule.
 *
 */
public interface IGitSchedulingRule extends ITalendSchedulingRule {

    /**
     * Returns the rule that this Talend rule wraps.
     */
    ISchedulingRule getOriginalSchedulingRule();
}
