/*
 * Root node of one project's conflicts, tagged as the current, another or an unknown project; the
 * tag is only stored and returned here.
 */
package org.talend.repository.gitmerge.ui.items.ui;

/**
 * The root node of the conflicts of one project.
 */
public class ConflictProjectNode extends ConflictFolderNode {

    public enum ProjectType {
        CURRENT_PROJECT,
        OTHER_PROJECT,
        UNKNOWN_PROJECT
    }

    private ProjectType projectType;

    public ProjectType getProjectType() {
        return projectType;
    }

    public void setProjectType(ProjectType projectType) {
        this.projectType = projectType;
    }
}
