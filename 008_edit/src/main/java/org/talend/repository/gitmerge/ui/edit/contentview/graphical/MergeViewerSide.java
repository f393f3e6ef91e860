package org.talend.repository.gitmerge.ui.edit.contentview.graphical;

/**
 * The sides of the compare editor: the local version on the left, the remote one on the right.
 */
public enum MergeViewerSide {
    LEFT,
    RIGHT
}
