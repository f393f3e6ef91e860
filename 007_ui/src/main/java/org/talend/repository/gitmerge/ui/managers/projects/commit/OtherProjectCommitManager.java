package org.talend.repository.gitmerge.ui.managers.projects.commit;

import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractOtherProjectConflictManager;

/**
 * The other project's manager of the changes shown in the staging view.
 */
public class OtherProjectCommitManager extends AbstractOtherProjectConflictManager {

    public OtherProjectCommitManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
    }
}
