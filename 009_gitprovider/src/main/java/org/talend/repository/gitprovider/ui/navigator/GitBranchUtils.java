package org.talend.repository.gitprovider.ui.navigator;

/**
 * Rules on branch names of the navigator.
 */
public final class GitBranchUtils {

    private GitBranchUtils() {
    }

    /** Whether the name is one of the default branches of a repository: master or main. */
    public static boolean isDefaultBranchName(String branch) {
        return "master".equals(branch) || "main".equals(branch); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
