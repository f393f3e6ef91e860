/*
 * Contract for an analysis result that exposes a list of conflict resolve solutions.
 */
package org.talend.repository.gitmerge.automerge.result;

import java.util.List;

import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;

public interface IConflictAnalyseResult {

    List<IConflictResolveSolution> getSolutions();

}
