// Stand-in for the host's workspace helpers: where standalone checkouts of other branches are kept.
package org.talend.core.utils;

import org.eclipse.core.resources.ResourcesPlugin;

public final class WorkspaceUtils {

    private WorkspaceUtils() {
    }

    /** The folder holding checkouts of other branches: {@code <workspace>/.repositories/temp_branches}. */
    public static String getBranchesStoreTempFolderLocation() {
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(".repositories").append("temp_branches") //$NON-NLS-1$ //$NON-NLS-2$
                .toString();
    }
}
