/*
 * Single-file solution contract that narrows getConflictInfo to return an IJsonConflictInfo.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.IJsonConflictInfo;

public interface IJsonConflictResolveSolution extends ISingleFileConflictResolveSolution {

    @Override
    IJsonConflictInfo getConflictInfo();

}
