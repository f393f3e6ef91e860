// Stand-in for the host's common images (buttons, states): keys whose images ImageProvider draws as placeholders when the
// host's icon file is not there.
package org.talend.commons.ui.runtime.image;

public enum EImage implements IImage {

    ADD_ICON("/icons/add_icon.png"), //$NON-NLS-1$

    ARROWBRANCH_ICON("/icons/arrowbranch_icon.png"), //$NON-NLS-1$

    ARROWDIVIDE_ICON("/icons/arrowdivide_icon.png"), //$NON-NLS-1$

    ARROWRIGHT_ICON("/icons/arrowright_icon.png"), //$NON-NLS-1$

    BRANCHES_ICON("/icons/branches_icon.png"), //$NON-NLS-1$

    BRANCH_FOLDER_ICON("/icons/branch_folder_icon.png"), //$NON-NLS-1$

    DELETE_ICON("/icons/delete_icon.png"), //$NON-NLS-1$

    EMPTY("/icons/empty.png"), //$NON-NLS-1$

    FIND_ICON("/icons/find_icon.png"), //$NON-NLS-1$

    INFORMATION_ICON("/icons/information_icon.png"), //$NON-NLS-1$

    JOBLET_ICON("/icons/joblet_icon.png"), //$NON-NLS-1$

    JOB_ICON("/icons/job_icon.png"), //$NON-NLS-1$

    LEFT_ICON("/icons/left_icon.png"), //$NON-NLS-1$

    LOCK_ICON("/icons/lock_icon.png"), //$NON-NLS-1$

    PASTE_ICON("/icons/paste_icon.png"), //$NON-NLS-1$

    REFRESH_ICON("/icons/refresh_icon.png"), //$NON-NLS-1$

    RIGHT_ICON("/icons/right_icon.png"), //$NON-NLS-1$

    TAGS_ICON("/icons/tags_icon.png"), //$NON-NLS-1$

    TRUNK_ICON("/icons/trunk_icon.png"), //$NON-NLS-1$

    UNKNOWN_ICON("/icons/unknown_icon.png"), //$NON-NLS-1$

    UNLOCK_ICON("/icons/unlock_icon.png"), //$NON-NLS-1$

    WARNING_ICON("/icons/warning_icon.png"); //$NON-NLS-1$

    private final String path;

    EImage(String path) {
        this.path = path;
    }

    @Override
    public Class getLocation() {
        return EImage.class;
    }

    @Override
    public String getPath() {
        return path;
    }
}
