// Stand-in for the host's run-process service: the stand-in generates no code, so the code caches it keeps are
// only a count of the resets asked for.
package org.talend.designer.runprocess;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.routines.CodesJarInfo;

public class RunProcessService implements IRunProcessService {

    private int codeCacheResets;

    @Override
    public void resetAllCodeCacheStatus(boolean withCodesJars) {
        codeCacheResets++;
    }

    /** How many times the code caches were reset. */
    public int getCodeCacheResets() {
        return codeCacheResets;
    }

    /** No code jar project is built here, so there is none to delete. */
    @Override
    public void deleteTalendCodesJarProject(CodesJarInfo info, boolean deleteFromMaven) {
    }

    @Override
    public void deleteTalendCodesJarProject(ERepositoryObjectType type, String projectTechName, String label,
            boolean deleteFromMaven) {
    }
}
