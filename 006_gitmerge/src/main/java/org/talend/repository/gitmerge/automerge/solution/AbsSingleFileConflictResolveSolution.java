/*
 * Base for solutions that work on one file; it adds nothing beyond implementing
 * ISingleFileConflictResolveSolution.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.IConflictInfo;

public abstract class AbsSingleFileConflictResolveSolution extends AbsConflictResolveSolution
        implements ISingleFileConflictResolveSolution {

    public AbsSingleFileConflictResolveSolution(IConflictInfo conflictInfo) {
        super(conflictInfo);
    }

}
