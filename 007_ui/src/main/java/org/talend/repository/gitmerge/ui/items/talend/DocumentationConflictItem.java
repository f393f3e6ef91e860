/*
 * Claims only conflicts whose repository type is DOCUMENTATION, refusing null; the rest is
 * inherited from the general Talend conflict item.
 */
package org.talend.repository.gitmerge.ui.items.talend;

import org.talend.core.model.repository.ERepositoryObjectType;

/**
 * The conflict of a documentation item.
 */
public class DocumentationConflictItem extends GeneralTalendConflictItem {

    public static boolean isResponseFor(ERepositoryObjectType repObjType) {
        return repObjType != null && repObjType == ERepositoryObjectType.DOCUMENTATION;
    }
}
