/*
 * Commit strategy with all of the abstract strategy's behaviour; it only reports that the commit
 * wizard uses no selection.
 */
package org.talend.repository.gitprovider.core;

import org.eclipse.core.resources.IProject;

public class GitCommitAutomaticStrategy extends GitCommitAbstractStrategy {
    public GitCommitAutomaticStrategy(GitBaseRepositoryFactory repositoryFactory, IProject eclipseProject) {
        super(repositoryFactory, eclipseProject);
    }

    @Override
    protected boolean useSelection() {
        return false;
    }

}
