// Stand-in for EGit's index-diff snapshot: the file sets of one JGit IndexDiff of a working tree.
package org.eclipse.egit.core.internal.indexdiff;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jgit.lib.IndexDiff;

public class IndexDiffData {

    private final Set<String> added;

    private final Set<String> changed;

    private final Set<String> removed;

    private final Set<String> missing;

    private final Set<String> modified;

    private final Set<String> untracked;

    private final Set<String> untrackedFolders;

    private final Set<String> conflicts;

    private final Set<String> ignored;

    public IndexDiffData(IndexDiff diff) {
        added = copy(diff.getAdded());
        changed = copy(diff.getChanged());
        removed = copy(diff.getRemoved());
        missing = copy(diff.getMissing());
        modified = copy(diff.getModified());
        untracked = copy(diff.getUntracked());
        untrackedFolders = copy(diff.getUntrackedFolders());
        conflicts = copy(diff.getConflicting());
        ignored = copy(diff.getIgnoredNotInIndex());
    }

    private static Set<String> copy(Set<String> set) {
        return Collections.unmodifiableSet(new HashSet<>(set));
    }

    public Set<String> getAdded() {
        return added;
    }

    public Set<String> getChanged() {
        return changed;
    }

    public Set<String> getRemoved() {
        return removed;
    }

    public Set<String> getMissing() {
        return missing;
    }

    public Set<String> getModified() {
        return modified;
    }

    public Set<String> getUntracked() {
        return untracked;
    }

    public Set<String> getUntrackedFolders() {
        return untrackedFolders;
    }

    public Set<String> getConflicting() {
        return conflicts;
    }

    public Set<String> getIgnoredNotInIndex() {
        return ignored;
    }

    /** True when anything is staged, changed, missing, untracked or conflicting. */
    public boolean hasChanges() {
        return !added.isEmpty() || !changed.isEmpty() || !removed.isEmpty() || !missing.isEmpty() || !modified.isEmpty()
                || !untracked.isEmpty() || !conflicts.isEmpty();
    }
}
