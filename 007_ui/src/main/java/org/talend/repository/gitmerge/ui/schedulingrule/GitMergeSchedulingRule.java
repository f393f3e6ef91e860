package org.talend.repository.gitmerge.ui.schedulingrule;

import org.eclipse.core.internal.resources.Resource;
import org.talend.repository.gitmerge.schedulingrule.IGitMergeSchedulingRule;
import org.talend.repository.gitprovider.schedulingrule.GitResourceSchedulingRule;

/**
 * The git scheduling rule of the merge jobs: wraps a workspace resource rule, as the git engine's resource rule does,
 * and is marked as a merge rule.
 */
public class GitMergeSchedulingRule extends GitResourceSchedulingRule implements IGitMergeSchedulingRule {

    public GitMergeSchedulingRule(Resource baseRule) {
        super(baseRule);
    }

}
