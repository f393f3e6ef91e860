package org.talend.repository.gitprovider.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.lib.ObjectId;

/**
 * The merges of several pulls in a row, seen as one merge from the head before the first to the
 * commit merged by the last.
 */
public class MultipleMergeResult {

    private final List<MergeResult> mergeResults = new ArrayList<>();

    public void add(MergeResult mergeResult) {
        if (mergeResult != null) {
            mergeResults.add(mergeResult);
        }
    }

    /**
     * Null without a merge, the merge itself when there was one, else one result whose merged
     * commits are the first commit of the first merge and the last commit of the last; status and
     * conflicts are those of the last merge.
     */
    public MergeResult getMergeResult() {
        if (mergeResults.isEmpty()) {
            return null;
        }
        MergeResult last = mergeResults.get(mergeResults.size() - 1);
        if (mergeResults.size() == 1) {
            return last;
        }
        ObjectId[] firstCommits = mergeResults.get(0).getMergedCommits();
        ObjectId[] lastCommits = last.getMergedCommits();
        MergeResult result = new MergeResult(last.getNewHead(), last.getBase(),
                new ObjectId[] { firstCommits[0], lastCommits[lastCommits.length - 1] }, last.getMergeStatus(),
                null, null);
        result.setConflicts(last.getConflicts());
        return result;
    }

}
