/*
 * Base analysis result that holds one mutable list of resolve solutions. getSolutions returns that
 * same list, so callers add solutions to it directly.
 */
package org.talend.repository.gitmerge.automerge.result;

import java.util.ArrayList;
import java.util.List;

import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;

public abstract class AbsConflictAnalyseResult implements IConflictAnalyseResult {

    private List<IConflictResolveSolution> solutions = new ArrayList<>();

    @Override
    public List<IConflictResolveSolution> getSolutions() {
        return solutions;
    }

}
