// Stand-in for the host's local Maven repository cache of the code jars: the stand-in host installs no code jar
// in a Maven repository, so there is nothing to delete or rebuild.
package org.talend.designer.maven.tools;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.routines.CodesJarInfo;

public class CodesJarM2CacheManager {

    public static void deleteCodesJarProjectCache(String projectTechName, ERepositoryObjectType type, String label) {
        // nothing is installed in a Maven repository here
    }

    public static void updateCodesJarProject(IProgressMonitor monitor, Set<CodesJarInfo> toUpdate, boolean force,
            boolean onlyChangedInfo) {
        // nothing is installed in a Maven repository here
    }
}
