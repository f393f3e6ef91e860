/*
 * Single-file solution base bound to a file conflict info. The constructor accepts only
 * IFileConflictInfo, which is what the narrowing cast in getConflictInfo relies on.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.IFileConflictInfo;

public abstract class AbsFileConflictResolveSolution extends AbsSingleFileConflictResolveSolution
        implements IFileConflictResolveSolution {

    public AbsFileConflictResolveSolution(IFileConflictInfo conflictInfo) {
        super(conflictInfo);
    }

    @Override
    public IFileConflictInfo getConflictInfo() {
        return (IFileConflictInfo) super.getConflictInfo();
    }

}
