// Stand-in for EGit's repository helper: names a repository after the folder that holds it.
package org.eclipse.egit.core;

import java.io.File;

import org.eclipse.jgit.lib.Repository;

public class RepositoryUtil {

    public static final RepositoryUtil INSTANCE = new RepositoryUtil();

    /** The name of the work tree folder, or of the git folder of a bare repository. */
    public String getRepositoryName(Repository repository) {
        File dir = repository.getDirectory();
        if (dir == null) {
            return ""; //$NON-NLS-1$
        }
        if (!repository.isBare()) {
            return repository.getWorkTree().getName();
        }
        return dir.getName();
    }
}
