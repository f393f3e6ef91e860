// Stand-in for the host's root of the repository view (the input of its tree, above the project nodes).
package org.talend.repository.navigator;

import org.talend.core.repository.model.ProjectRepositoryNode;

public class TalendRepositoryRoot {

    /** The node of the current project, the first child of the root. */
    public ProjectRepositoryNode getProjectRepositoryNode() {
        return ProjectRepositoryNode.getInstance();
    }
}
