/*
 * Lists the icons of the job compare editor as IImage values. Each value pairs a resource path
 * with this enum's class as its location.
 */
package org.talend.repository.gitmerge.ui.edit.utils;

import org.talend.commons.ui.runtime.image.IImage;

/**
 * Icons of the job compare editor.
 */
public enum EGitMergeImage implements IImage {

    ACCEPT_LEFT("/icons/edit/accept_left.png"), //$NON-NLS-1$
    ACCEPT_RIGHT("/icons/edit/accept_right.png"), //$NON-NLS-1$
    JOB_SETTINGS("/icons/edit/job_settings.png"), //$NON-NLS-1$
    JOB("/icons/edit/job.png"), //$NON-NLS-1$
    DESIGN("/icons/edit/design.png"), //$NON-NLS-1$
    PARAMETERS("/icons/edit/parameters.png"), //$NON-NLS-1$
    COMPONENT("/icons/edit/component.png"), //$NON-NLS-1$
    CONNECTION("/icons/edit/connection.png"), //$NON-NLS-1$
    NOTE("/icons/edit/note.png"), //$NON-NLS-1$
    CONTEXT("/icons/edit/context.png"), //$NON-NLS-1$
    ROUTINE("/icons/edit/routine.png"), //$NON-NLS-1$
    SCHEMA("/icons/edit/schema.png"), //$NON-NLS-1$
    MAP("/icons/edit/map.png"), //$NON-NLS-1$
    RESOLVED("/icons/edit/resolved.png"); //$NON-NLS-1$

    private final String path;

    EGitMergeImage(String path) {
        this.path = path;
    }

    @Override
    public Class getLocation() {
        // Every constant returns the enum class as its location. Only the path differs from one
        // constant to the next.
        return EGitMergeImage.class;
    }

    @Override
    public String getPath() {
        return path;
    }
}
