package org.talend.repository.gitmerge.ui.managers.projects.commit;

import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractCurrentProjectConflictManager;

/**
 * The current project's manager of the changes shown in the staging view.
 */
public class CurrentProjectCommitManager extends AbstractCurrentProjectConflictManager {

    public CurrentProjectCommitManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
    }
}
