/*
 * Single-file solution contract that narrows getConflictInfo to return an IXmlConflictInfo.
 */
package org.talend.repository.gitmerge.automerge.solution;

import org.talend.repository.gitmerge.automerge.info.IXmlConflictInfo;

public interface IXmlConflictResolveSolution extends ISingleFileConflictResolveSolution {

    @Override
    IXmlConflictInfo getConflictInfo();

}
