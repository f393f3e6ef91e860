// Stand-in for the host's core images (repository types, folders): keys whose images ImageProvider draws as placeholders when the
// host's icon file is not there.
package org.talend.commons.ui.runtime.image;

public enum ECoreImage implements IImage {

    CONTEXT_ICON("/icons/context_icon.png"), //$NON-NLS-1$

    COPY_ICON("/icons/copy_icon.png"), //$NON-NLS-1$

    FOLDER_CLOSE_ICON("/icons/folder_close_icon.png"), //$NON-NLS-1$

    FOLDER_OPEN_ICON("/icons/folder_open_icon.png"), //$NON-NLS-1$

    GIT_GROUP("/icons/git_group.png"), //$NON-NLS-1$

    JOBLET_ICON("/icons/joblet_icon.png"), //$NON-NLS-1$

    METADATA_ICON("/icons/metadata_icon.png"), //$NON-NLS-1$

    PROCESS_BATCH_MR_ICON("/icons/process_batch_mr_icon.png"), //$NON-NLS-1$

    PROCESS_BATCH_SPARK_ICON("/icons/process_batch_spark_icon.png"), //$NON-NLS-1$

    PROCESS_ICON("/icons/process_icon.png"), //$NON-NLS-1$

    PROCESS_STREAMING_SPARK_ICON("/icons/process_streaming_spark_icon.png"), //$NON-NLS-1$

    PROCESS_STREAMING_STORM_ICON("/icons/process_streaming_storm_icon.png"), //$NON-NLS-1$

    ROUTELET_ICON("/icons/routelet_icon.png"), //$NON-NLS-1$

    ROUTES_ICON("/icons/routes_icon.png"), //$NON-NLS-1$

    TDQ_DATA_PROFILING_ICON("/icons/tdq_data_profiling_icon.png"), //$NON-NLS-1$

    TDQ_LIBRARIES_ICON("/icons/tdq_libraries_icon.png"); //$NON-NLS-1$

    private final String path;

    ECoreImage(String path) {
        this.path = path;
    }

    @Override
    public Class getLocation() {
        return ECoreImage.class;
    }

    @Override
    public String getPath() {
        return path;
    }
}
