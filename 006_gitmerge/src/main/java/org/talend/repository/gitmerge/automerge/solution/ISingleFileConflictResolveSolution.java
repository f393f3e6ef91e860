/*
 * Marker sub-contract for single-file solutions; it declares no members.
 */
package org.talend.repository.gitmerge.automerge.solution;

public interface ISingleFileConflictResolveSolution extends IConflictResolveSolution {

}
