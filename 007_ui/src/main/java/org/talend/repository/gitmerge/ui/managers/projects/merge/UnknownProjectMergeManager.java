package org.talend.repository.gitmerge.ui.managers.projects.merge;

import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractUnknownProjectConflictManager;

/**
 * The unknown project's manager of the conflicts of a merge.
 */
public class UnknownProjectMergeManager extends AbstractUnknownProjectConflictManager {

    public UnknownProjectMergeManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
    }
}
