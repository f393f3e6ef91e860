package org.talend.repository.gitmerge.ui.edit.model;

import org.talend.repository.gitmerge.ui.edit.utils.EGitMergeImage;

/**
 * The kinds of nodes of a job compare tree, each with the name and image it is shown with.
 */
public enum CompareType {

    COMPARE_ROOT("Job", EGitMergeImage.JOB), //$NON-NLS-1$
    JOB_DESIGN_UNIT("Job Design", EGitMergeImage.JOB), //$NON-NLS-1$
    DESIGN_STEP("Design", EGitMergeImage.DESIGN), //$NON-NLS-1$
    PARAMS_STEP("Parameters", EGitMergeImage.PARAMETERS), //$NON-NLS-1$
    COMPONENTS("Components", EGitMergeImage.COMPONENT), //$NON-NLS-1$
    CONNECTORS("Connections", EGitMergeImage.CONNECTION), //$NON-NLS-1$
    NOTES("Notes", EGitMergeImage.NOTE), //$NON-NLS-1$
    NODE("Component", EGitMergeImage.COMPONENT), //$NON-NLS-1$
    CONNECITON("Connection", EGitMergeImage.CONNECTION), //$NON-NLS-1$
    NOTE("Note", EGitMergeImage.NOTE), //$NON-NLS-1$
    CONTEXTS("Contexts", EGitMergeImage.CONTEXT), //$NON-NLS-1$
    CONTEXT_PARAM("Context Parameter", EGitMergeImage.CONTEXT), //$NON-NLS-1$
    CONTEXT_GROUP("Context Group", EGitMergeImage.CONTEXT), //$NON-NLS-1$
    ROUTINE_DEPENDENCIES("Routine Dependencies", EGitMergeImage.ROUTINE), //$NON-NLS-1$
    DEPENDET_ROUTINE("Routine", EGitMergeImage.ROUTINE), //$NON-NLS-1$
    JOB_SETTINGS("Job Settings", EGitMergeImage.JOB_SETTINGS), //$NON-NLS-1$
    JOB_SETTINGS_STATS_LOGS("Stats & Logs", EGitMergeImage.JOB_SETTINGS), //$NON-NLS-1$
    JOB_SETTINGS_EXTRA("Extra", EGitMergeImage.JOB_SETTINGS), //$NON-NLS-1$
    JOB_SETTINGS_DEPLOYMENT("Deployment", EGitMergeImage.JOB_SETTINGS), //$NON-NLS-1$
    JOB_SETTINGS_OTHERS("Others", EGitMergeImage.JOB_SETTINGS), //$NON-NLS-1$
    PARAMETERS("Parameters", EGitMergeImage.PARAMETERS), //$NON-NLS-1$
    SCHEMA("Schema", EGitMergeImage.SCHEMA), //$NON-NLS-1$
    METADATA_COLUMN("Column", EGitMergeImage.SCHEMA), //$NON-NLS-1$
    COLUMN_PREOPERTY("Column Property", EGitMergeImage.PARAMETERS), //$NON-NLS-1$
    EXTERNAL_DATA("Map Editor", EGitMergeImage.MAP), //$NON-NLS-1$
    EXTERNAL_MAP_INPUT_TABLES("Input Tables", EGitMergeImage.MAP), //$NON-NLS-1$
    EXTERNAL_MAP_OUTPUT_TABLES("Output Tables", EGitMergeImage.MAP), //$NON-NLS-1$
    EXTERNAL_MAP_VAR_TABLES("Variables", EGitMergeImage.MAP), //$NON-NLS-1$
    EXTERNAL_MAP_TABLE("Table", EGitMergeImage.SCHEMA), //$NON-NLS-1$
    EXTERNAL_MAP_TABLE_PARAM("Table Parameter", EGitMergeImage.PARAMETERS), //$NON-NLS-1$
    EXTERNAL_MAP_TABLE_COLUMNS("Columns", EGitMergeImage.SCHEMA), //$NON-NLS-1$
    EXTERNAL_MAP_TABLE_COLUMN("Column", EGitMergeImage.SCHEMA), //$NON-NLS-1$
    EXTERNAL_MAP_TABLE_COLUMN_PROPERTY("Column Property", EGitMergeImage.PARAMETERS), //$NON-NLS-1$
    EXTERNAL_MAP_TABLE_FILTERS("Filters", EGitMergeImage.SCHEMA), //$NON-NLS-1$
    EXTERNAL_MAP_TABLE_GROUPBY("Group By", EGitMergeImage.SCHEMA), //$NON-NLS-1$
    EXTERNAL_MAP_TABLE_CONSTRAINT("Constraints", EGitMergeImage.SCHEMA), //$NON-NLS-1$
    EXTERNAL_MAP_TABLE_GLOBAL_MAP_KEYS("Global Map Keys", EGitMergeImage.SCHEMA); //$NON-NLS-1$

    /**
     * How a compare node is shown: the designers side by side, or the trees of properties.
     */
    public enum ContentViewType {
        GRAPHICAL,
        PROPERTIES
    }

    private final String displayName;

    private final EGitMergeImage image;

    CompareType(String displayName, EGitMergeImage image) {
        this.displayName = displayName;
        this.image = image;
    }

    public String getDisplayName() {
        return displayName;
    }

    public EGitMergeImage getImage() {
        return image;
    }
}
