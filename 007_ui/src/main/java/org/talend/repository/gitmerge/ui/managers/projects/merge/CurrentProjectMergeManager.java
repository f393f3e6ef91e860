package org.talend.repository.gitmerge.ui.managers.projects.merge;

import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractCurrentProjectConflictManager;

/**
 * The current project's manager of the conflicts of a merge.
 */
public class CurrentProjectMergeManager extends AbstractCurrentProjectConflictManager {

    public CurrentProjectMergeManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
    }
}
