/*
 * Multi-file solution base whose constructor requires an ITalendItemConflictInfo; getConflictInfo
 * keeps the generic return type.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.ITalendItemConflictInfo;

public abstract class AbsTalendItemConflictResolveSolution extends AbsMultiFilesConflictResolveSolution
        implements ITalendItemConflictResolveSolution {

    public AbsTalendItemConflictResolveSolution(ITalendItemConflictInfo conflictInfo) {
        super(conflictInfo);
    }

}
