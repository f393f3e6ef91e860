package org.talend.repository.gitmerge.ui.extension;

import org.talend.repository.gitmerge.automerge.ConflictAutoMergeReader;

/**
 * Reads the auto-merge contributions once and hands out the same extensions afterwards.
 */
public class AutoMergeConflictItemExtentionsFactory {

    private static AutoMergeConflictItemExtentions extentions;

    public static synchronized AutoMergeConflictItemExtentions getExtentions() {
        if (extentions == null) {
            extentions = new AutoMergeConflictItemExtentions(new ConflictAutoMergeReader());
        }
        return extentions;
    }
}
