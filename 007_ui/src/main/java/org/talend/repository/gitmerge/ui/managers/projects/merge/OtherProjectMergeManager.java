package org.talend.repository.gitmerge.ui.managers.projects.merge;

import org.talend.repository.gitmerge.ui.managers.ConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractOtherProjectConflictManager;

/**
 * The other project's manager of the conflicts of a merge.
 */
public class OtherProjectMergeManager extends AbstractOtherProjectConflictManager {

    public OtherProjectMergeManager(ConflictItemsManager conflictItemsManager) {
        super(conflictItemsManager);
    }
}
