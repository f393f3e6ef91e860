/*
 * Base for solutions that span several files; it adds nothing to AbsConflictResolveSolution beyond
 * implementing IMultiFilesConflictResolveSolution.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.IConflictInfo;

public abstract class AbsMultiFilesConflictResolveSolution extends AbsConflictResolveSolution
        implements IMultiFilesConflictResolveSolution {

    public AbsMultiFilesConflictResolveSolution(IConflictInfo conflictInfo) {
        super(conflictInfo);
    }

}
