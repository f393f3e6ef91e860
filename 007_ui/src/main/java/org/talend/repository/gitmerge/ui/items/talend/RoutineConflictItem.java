/*
 * Claims only conflicts of the ROUTINES repository type, refusing null; everything else comes from
 * the general Talend conflict item.
 */
package org.talend.repository.gitmerge.ui.items.talend;

import org.talend.core.model.repository.ERepositoryObjectType;

/**
 * The conflict of a routine.
 */
public class RoutineConflictItem extends GeneralTalendConflictItem {

    public static boolean isResponseFor(ERepositoryObjectType repObjType) {
        return repObjType != null && repObjType == ERepositoryObjectType.ROUTINES;
    }
}
