/*
 * Concrete analysis result that adds nothing; it inherits the solution list from its base.
 */
package org.talend.repository.gitmerge.automerge.result;

public class ConflictAnalyseResult extends AbsConflictAnalyseResult {

    public ConflictAnalyseResult() {
        super();
    }

}
