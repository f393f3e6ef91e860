/*
 * Single-file solution base for XML conflicts. The constructor accepts only IXmlConflictInfo,
 * which is what the narrowing cast in getConflictInfo relies on.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.IXmlConflictInfo;

public abstract class AbsXmlConflictResolveSolution extends AbsSingleFileConflictResolveSolution
        implements IXmlConflictResolveSolution {

    public AbsXmlConflictResolveSolution(IXmlConflictInfo conflictInfo) {
        super(conflictInfo);
    }

    @Override
    public IXmlConflictInfo getConflictInfo() {
        return (IXmlConflictInfo) super.getConflictInfo();
    }

}
