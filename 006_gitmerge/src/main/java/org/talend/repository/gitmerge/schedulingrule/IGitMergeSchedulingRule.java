package org.talend.repository.gitmerge.schedulingrule;

import org.talend.core.runtime.schedulingrule.ITalendSchedulingRule;

/**
 * Just a flag interface for git merge scheduling rules.
 */
public interface IGitMergeSchedulingRule extends ITalendSchedulingRule {

}
