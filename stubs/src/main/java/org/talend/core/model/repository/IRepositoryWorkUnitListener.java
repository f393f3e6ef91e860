// Stand-in for the host's listener told when a repository work unit has run.
package org.talend.core.model.repository;

import org.talend.repository.RepositoryWorkUnit;

public interface IRepositoryWorkUnitListener {

    void workUnitFinished(RepositoryWorkUnit<?> workUnit);
}
