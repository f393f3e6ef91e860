/*
 * Commit strategy with all of the abstract strategy's behaviour; it only reports that the commit
 * wizard uses no selection.
 */
package org.talend.repository.gitprovider.core;

import org.eclipse.core.resources.IProject;

public class GitCommitSemiStrategy extends GitCommitAbstractStrategy {
    boolean haveAnyLockedItem = false;

    public GitCommitSemiStrategy(GitRepositoryFactory svnRepositoryFactory, IProject eclipseProject) {
        super(svnRepositoryFactory, eclipseProject);
    }

    @Override
    protected boolean useSelection() {
        return false;
    }
}
