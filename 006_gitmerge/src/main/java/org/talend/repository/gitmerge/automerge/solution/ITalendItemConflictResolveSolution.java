/*
 * Marker sub-contract of IConflictResolveSolution that declares no members of its own.
 */
package org.talend.repository.gitmerge.automerge.solution;

public interface ITalendItemConflictResolveSolution extends IConflictResolveSolution {

}
