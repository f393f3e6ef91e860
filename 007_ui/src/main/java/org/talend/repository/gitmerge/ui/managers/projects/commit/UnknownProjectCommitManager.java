package org.talend.repository.gitmerge.ui.managers.projects.commit;

import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractUnknownProjectConflictManager;

/**
 * The unknown project's manager of the changes shown in the staging view.
 */
public class UnknownProjectCommitManager extends AbstractUnknownProjectConflictManager {

    public UnknownProjectCommitManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
    }
}
