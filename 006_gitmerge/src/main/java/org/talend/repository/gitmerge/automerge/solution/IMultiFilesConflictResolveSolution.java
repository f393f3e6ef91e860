/*
 * Marker sub-contract for multi-file solutions; it declares no members.
 */
package org.talend.repository.gitmerge.automerge.solution;

public interface IMultiFilesConflictResolveSolution extends IConflictResolveSolution {

}
