/*
 * Single-file solution contract that narrows getConflictInfo to return an IPropertiesConflictInfo.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.IPropertiesConflictInfo;

public interface IPropertiesConflictResolveSolution extends ISingleFileConflictResolveSolution {

    @Override
    IPropertiesConflictInfo getConflictInfo();

}
