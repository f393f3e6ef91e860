/*
 * Single-file solution contract that narrows getConflictInfo to return an IFileConflictInfo.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.IFileConflictInfo;

public interface IFileConflictResolveSolution extends ISingleFileConflictResolveSolution {

    @Override
    IFileConflictInfo getConflictInfo();

}
