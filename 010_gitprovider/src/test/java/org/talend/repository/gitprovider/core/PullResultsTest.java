/*
 * Builds JGit MergeResult values by hand and checks the part's result types: MultipleMergeResult,
 * which folds several merges into one, and PullResult and PullPushResult. No repository is
 * involved.
 */
package org.talend.repository.gitprovider.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.MergeResult.MergeStatus;
import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;

/**
 * The results a pull and a push with pulls hand to the pulled-event listeners.
 */
public class PullResultsTest {

    private static ObjectId id(int n) {
        // Pads n to 40 hex digits, the length of a full object id, so id(3) is 39 zeros followed
        // by 3.
        return ObjectId.fromString(String.format("%040x", n)); //$NON-NLS-1$
    }

    private static MergeResult merge(int from, int to, MergeStatus status) {
        // MergeResult takes the new head first and the base second, hence id(to) before id(from);
        // the merged commits run from then to.
        return new MergeResult(id(to), id(from), new ObjectId[] { id(from), id(to) }, status, null, null);
    }

    @Test
    void severalMergesReadAsOneFromTheFirstHeadToTheLastMergedCommit() {
        MultipleMergeResult merges = new MultipleMergeResult();
        assertNull(merges.getMergeResult());
        MergeResult first = merge(1, 2, MergeStatus.FAST_FORWARD);
        merges.add(first);
        // A null entry is ignored: the combined result is still the very first merge.
        merges.add(null);
        assertSame(first, merges.getMergeResult());
        MergeResult last = merge(2, 3, MergeStatus.CONFLICTING);
        last.addConflict("DEMO/a.item", new int[][] { { 0, 1 } }); //$NON-NLS-1$
        merges.add(last);
        MergeResult combined = merges.getMergeResult();
        // Merging 1→2 and then 2→3 reads as one merge of commits 1 and 3, with the last merge's
        // status and conflicts.
        assertArrayEquals(new ObjectId[] { id(1), id(3) }, combined.getMergedCommits());
        assertEquals(MergeStatus.CONFLICTING, combined.getMergeStatus());
        assertEquals(Collections.singleton("DEMO/a.item"), combined.getConflicts().keySet()); //$NON-NLS-1$
    }

    @Test
    void aPullIsSuccessfulWithoutMergeOrWithASuccessfulOne() {
        // A null merge counts as success; otherwise success follows the merge status, so
        // CONFLICTING fails.
        assertTrue(new PullResult(null, "origin", null).isSuccessful()); //$NON-NLS-1$
        assertTrue(new PullResult(null, "origin", merge(1, 2, MergeStatus.MERGED)).isSuccessful()); //$NON-NLS-1$
        assertFalse(new PullResult(null, "origin", merge(1, 2, MergeStatus.CONFLICTING)).isSuccessful()); //$NON-NLS-1$
        PullPushResult pullPush = new PullPushResult();
        pullPush.getMultipleMergeResult().add(merge(1, 2, MergeStatus.MERGED));
        assertEquals(MergeStatus.MERGED, pullPush.getMultipleMergeResult().getMergeResult().getMergeStatus());
    }
}
