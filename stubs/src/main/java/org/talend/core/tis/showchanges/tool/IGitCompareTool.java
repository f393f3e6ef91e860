// Stand-in for the host's compare tool of a git project: it lists the items of another branch from a checkout of it.
package org.talend.core.tis.showchanges.tool;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.runtime.repository.IRepositorySelectionDialog;

public interface IGitCompareTool {

    /** Reads the item files of that type in the branch (the current project and branch when null). */
    void initCurrentBranchJob(Project project, ERepositoryObjectType repositoryType, String branch);

    /** The folder of the project in a checkout of the branch. */
    String getBranchProjectPath(Project project, String branchName);

    IRepositorySelectionDialog getSelectionJobDialog(Shell parent, Project project, ERepositoryObjectType repositoryType,
            String branch);

    /** The versions of the item of that name among the files read. */
    List<Object> getJobVersionsFromLocal(String jobName);
}
