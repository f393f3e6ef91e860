/*
 * Automatic commit strategy: the commit wizard works on all pending groups instead of a user
 * selection.
 */
package org.talend.repository.svnprovider;

import org.eclipse.core.resources.IProject;

public class SvnCommitAutomaticStrategy extends SvnCommitAbstractStrategy {

    public SvnCommitAutomaticStrategy(SvnRepositoryFactory svnRepositoryFactory, IProject eclipseProject) {
        super(svnRepositoryFactory, eclipseProject);
    }

    @Override
    protected boolean useSelection() {
        return false;
    }

}
