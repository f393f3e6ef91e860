// Stand-in for EGit's revisions that know the repository and the path of their file in it.
package org.eclipse.egit.core.internal.storage;

import org.eclipse.jgit.lib.Repository;

public interface OpenWorkspaceVersionEnabled {

    Repository getRepository();

    /** The path of the file in the repository's tree. */
    String getGitPath();
}
