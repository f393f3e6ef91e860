/*
 * Lets a rule's RuleScheduler be read and replaced after construction.
 */
package org.talend.repository.gitprovider.schedulingrule;

public interface IRuleSchedulerChangable {

    RuleScheduler getRuleScheduler();

    void setRuleScheduler(RuleScheduler ruleScheduler);
}
