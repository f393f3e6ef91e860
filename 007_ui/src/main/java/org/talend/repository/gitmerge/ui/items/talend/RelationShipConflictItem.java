package org.talend.repository.gitmerge.ui.items.talend;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;

/**
 * The conflict of the relationship index of a project. It is a plain file of the project, not an item.
 */
public class RelationShipConflictItem extends GeneralConflictItem {

    public static boolean isResponseFor(ERepositoryObjectType repObjType) {
        return repObjType != null && repObjType == ERepositoryObjectType.RELATION_SHIP;
    }
}
