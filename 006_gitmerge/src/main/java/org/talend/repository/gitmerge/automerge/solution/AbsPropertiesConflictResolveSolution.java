/*
 * Single-file solution base for properties conflicts. The constructor accepts only
 * IPropertiesConflictInfo, which is what the narrowing cast in getConflictInfo relies on.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.IPropertiesConflictInfo;

public abstract class AbsPropertiesConflictResolveSolution extends AbsSingleFileConflictResolveSolution
        implements IPropertiesConflictResolveSolution {

    public AbsPropertiesConflictResolveSolution(IPropertiesConflictInfo conflictInfo) {
        super(conflictInfo);
    }

    @Override
    public IPropertiesConflictInfo getConflictInfo() {
        return (IPropertiesConflictInfo) super.getConflictInfo();
    }

}
