/*
 * Claims only conflicts of the BEANS repository type, refusing null; all other behaviour comes
 * from the general Talend conflict item.
 */
package org.talend.repository.gitmerge.ui.items.talend;

import org.talend.core.model.repository.ERepositoryObjectType;

/**
 * The conflict of a bean.
 */
public class BeansConflictItem extends GeneralTalendConflictItem {

    public static boolean isResponseFor(ERepositoryObjectType repObjType) {
        return repObjType != null && repObjType == ERepositoryObjectType.BEANS;
    }
}
