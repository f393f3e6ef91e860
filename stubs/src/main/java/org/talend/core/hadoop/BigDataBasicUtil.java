// Stand-in for the host's big-data helper: no big-data distribution feature is installed in the stand-in host,
// so there are no dynamic distribution folders and nothing to reload.
package org.talend.core.hadoop;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

public class BigDataBasicUtil {

    /** The folders, inside a project, holding dynamic distributions: none here. */
    public static Collection<String> getDynamicDistributionPaths() {
        return Collections.emptyList();
    }

    public static boolean isInDynamicDistributionPath(String projectTechnicalLabel, String filePath) {
        for (String path : getDynamicDistributionPaths()) {
            if (filePath.startsWith(projectTechnicalLabel + "/" + path)) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    public static void reloadAllDynamicDistributions(IProgressMonitor monitor) {
        // nothing is installed, so nothing is reloaded
    }
}
