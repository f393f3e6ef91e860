package org.talend.repository.svnprovider;

import org.eclipse.core.resources.IProject;

/**
 * Semi-automatic commit mode: commits at the end of each work unit, with the commit wizard only
 * when a custom log is asked for.
 */
public class SvnCommitSemiStrategy extends SvnCommitAbstractStrategy {

    public SvnCommitSemiStrategy(SvnRepositoryFactory svnRepositoryFactory, IProject eclipseProject) {
        super(svnRepositoryFactory, eclipseProject);
    }

    @Override
    protected boolean useSelection() {
        return false;
    }
}
