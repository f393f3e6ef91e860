package org.talend.repository.gitmerge.ui.items.talend;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;

/**
 * The conflict of a project file (talend.project, the project settings). It is a plain file of the project, not an item.
 */
public class ProjectSettingConflictItem extends GeneralConflictItem {

    public static boolean isResponseFor(ERepositoryObjectType repObjType) {
        return repObjType != null && repObjType == ERepositoryObjectType.PROJECT_SETTING;
    }
}
