/*
 * Single-file solution base for JSON conflicts. The constructor accepts only IJsonConflictInfo,
 * which is what the narrowing cast in getConflictInfo relies on.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.IJsonConflictInfo;

public abstract class AbsJsonConflictResolveSolution extends AbsSingleFileConflictResolveSolution
        implements IJsonConflictResolveSolution {

    public AbsJsonConflictResolveSolution(IJsonConflictInfo conflictInfo) {
        super(conflictInfo);
    }

    @Override
    public IJsonConflictInfo getConflictInfo() {
        return (IJsonConflictInfo) super.getConflictInfo();
    }

}
