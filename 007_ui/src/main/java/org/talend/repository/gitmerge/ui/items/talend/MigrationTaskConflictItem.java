package org.talend.repository.gitmerge.ui.items.talend;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;

/**
 * The conflict of the migration task index of a project. It is a plain file of the project, not an item.
 */
public class MigrationTaskConflictItem extends GeneralConflictItem {

    public static boolean isResponseFor(ERepositoryObjectType repObjType) {
        return repObjType != null && repObjType == ERepositoryObjectType.MIGRATION_TASK;
    }
}
