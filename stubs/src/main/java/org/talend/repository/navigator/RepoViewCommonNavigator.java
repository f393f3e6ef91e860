// Stand-in for the host's repository view when it is a common navigator (the stand-in's window shows the tree
// itself and is none): the view's text over the tree names the project and branch of the logon.
package org.talend.repository.navigator;

import org.eclipse.ui.navigator.CommonNavigator;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;

public abstract class RepoViewCommonNavigator extends CommonNavigator {

    /** "Project (branch)" of the current project. */
    public void refreshContentDescription() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            setContentDescription(""); //$NON-NLS-1$
            return;
        }
        String branch = ProjectManager.getInstance().getMainProjectBranch(project);
        setContentDescription(project.getLabel() + (branch == null ? "" : " (" + branch + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
