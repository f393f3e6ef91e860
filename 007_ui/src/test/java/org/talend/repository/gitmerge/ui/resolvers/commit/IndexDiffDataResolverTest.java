/*
 * Builds a real git repository in a temporary directory, commits five files, then changes the work
 * tree and the index so that each file ends up in a different state. It feeds an IndexDiff of HEAD
 * against the index and work tree, wrapped as egit's IndexDiffData, to IndexDiffDataResolver.
 * Unstaged files cover work-tree edits, deletions and untracked files, while index files are the
 * staged ones. A file changed in both places appears in both sets. buildCommitFileStatus(true)
 * gives the work-tree statuses and false gives the index statuses.
 */
package org.talend.repository.gitmerge.ui.resolvers.commit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.repository.gitmerge.enums.CommitFileStatus;

/**
 * The state of each file of a work tree, as the staging view reads it from the index diff.
 */
class IndexDiffDataResolverTest {

    /**
     * JUnit creates this directory before the test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void eachFileHasTheStatusOfItsSide() throws Exception {
        File root = dir.toFile();
        try (Git git = Git.init().setDirectory(root).call()) {
            // Each file holds its own name, so writing "2" later makes it differ from HEAD.
            for (String name : new String[] { "kept", "changed", "staged", "gone", "both" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                Files.writeString(new File(root, name).toPath(), name);
            }
            git.add().addFilepattern(".").call(); //$NON-NLS-1$
            // Author and committer are set here, so the commit does not read them from git
            // configuration.
            git.commit().setMessage("first").setAuthor("a", "a@b.c").setCommitter("a", "a@b.c").call(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            Files.writeString(new File(root, "changed").toPath(), "2"); //$NON-NLS-1$ //$NON-NLS-2$
            Files.writeString(new File(root, "staged").toPath(), "2"); //$NON-NLS-1$ //$NON-NLS-2$
            Files.writeString(new File(root, "both").toPath(), "2"); //$NON-NLS-1$ //$NON-NLS-2$
            // "both" is staged with "2" and then rewritten to "3", so its index differs from HEAD
            // and its work tree differs from the index.
            git.add().addFilepattern("staged").addFilepattern("both").call(); //$NON-NLS-1$ //$NON-NLS-2$
            Files.writeString(new File(root, "both").toPath(), "3"); //$NON-NLS-1$ //$NON-NLS-2$
            // Deleted only on disk, so "gone" stays in the index and counts as missing.
            new File(root, "gone").delete(); //$NON-NLS-1$
            // Never added, so "new" is untracked.
            Files.writeString(new File(root, "new").toPath(), "new"); //$NON-NLS-1$ //$NON-NLS-2$

            IndexDiff diff = new IndexDiff(git.getRepository(), Constants.HEAD, new FileTreeIterator(git.getRepository()));
            // diff() must run before the data is wrapped; it fills the sets the resolver reads.
            diff.diff();
            IndexDiffDataResolver resolver = new IndexDiffDataResolver(new IndexDiffData(diff));
            // "kept" is unchanged, so it appears in neither this set nor the index set.
            assertEquals(Set.of("changed", "both", "gone", "new"), resolver.getUnstagingFiles()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            assertEquals(Set.of("staged", "both"), resolver.getIndexFiles()); //$NON-NLS-1$ //$NON-NLS-2$
            // "both" is MODIFIED_AND_CHANGED on the work-tree side, but plain CHANGED on the index
            // side below.
            assertEquals(Map.of("changed", CommitFileStatus.MODIFIED, "both", CommitFileStatus.MODIFIED_AND_CHANGED, //$NON-NLS-1$ //$NON-NLS-2$
                    "gone", CommitFileStatus.MISSING, "new", CommitFileStatus.UNTRACKED), resolver.buildCommitFileStatus(true)); //$NON-NLS-1$ //$NON-NLS-2$
            assertEquals(Map.of("staged", CommitFileStatus.CHANGED, "both", CommitFileStatus.CHANGED), //$NON-NLS-1$ //$NON-NLS-2$
                    resolver.buildCommitFileStatus(false));
            // No merge was run, so there are no conflicting entries.
            assertFalse(resolver.hasConflict());
        }
    }
}
