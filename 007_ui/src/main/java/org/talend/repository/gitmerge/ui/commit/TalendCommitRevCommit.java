/*
 * Represents a concrete Git commit and maps requested file paths to the blob ids stored in that
 * commit's tree. getObjectMap walks the commit tree recursively with a path filter built from the
 * requested paths. Each matching blob is wrapped in a TalendObjectId that points back to this
 * commit, so its content is later read from the same repository. The repository is fetched from
 * the GitHandler on each call rather than stored.
 */
package org.talend.repository.gitmerge.ui.commit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.OrTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.items.ITalendObjectId;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitprovider.core.GitHandler;

public class TalendCommitRevCommit implements ITalendRevCommit {

    private GitHandler gitHandler;

    private RevCommit revCommit;

    public TalendCommitRevCommit(GitHandler gitHandler, RevCommit rev) {
        this.gitHandler = gitHandler;
        this.revCommit = rev;
    }

    @Override
    public Map<String, ITalendObjectId> getObjectMap(IProgressMonitor progressMonitor, Collection<String> conflictFiles)
            throws CommitException {
        // Null or empty input returns the shared immutable empty map without opening a tree walk,
        // so callers must not add to the result.
        if (conflictFiles == null || conflictFiles.isEmpty()) {
            return Collections.EMPTY_MAP;
        }

        Map<String, ITalendObjectId> objectMap = new HashMap<>();
        TreeWalk walk = null;
        try {
            walk = new TreeWalk(getRepository());
            walk.addTree(getRevCommit().getTree());
            TreeFilter filter = null;
            // A single path gets a plain PathFilter, because JGit's OrTreeFilter.create rejects
            // collections with fewer than two filters.
            if (conflictFiles.size() == 1) {
                filter = PathFilter.create(conflictFiles.iterator().next());
            } else {
                Collection<TreeFilter> pathFilters = new ArrayList<>(conflictFiles.size());
                for (String conflictFile : conflictFiles) {
                    pathFilters.add(PathFilter.create(conflictFile));
                }
                filter = OrTreeFilter.create(pathFilters);
            }

            walk.setFilter(filter);
            // Recursive mode descends into subtrees, so the walk yields file entries with full
            // paths instead of stopping at directories.
            walk.setRecursive(true);
            while (walk.next()) {
                // Cancellation is checked once per entry and surfaces as a CommitException
                // wrapping a plain Exception with the cancel message.
                if (progressMonitor != null && progressMonitor.isCanceled()) {
                    throw new Exception(Messages.getString("mergeManager.exception.userCanceled"));
                }

                String newPath = walk.getPathString();
                // A PathFilter also lets through entries below a matching directory, so only exact
                // path matches are kept. For example, asking for a/b skips a/b/c. Requested paths
                // absent from the tree simply get no entry.
                if (!conflictFiles.contains(newPath)) {
                    continue;
                }

                // Index 0 is the only tree added to this walk, the commit's tree.
                TalendObjectId talendObjectId = new TalendObjectId(this, walk.getObjectId(0));
                objectMap.put(newPath, talendObjectId);
            }
        } catch (CommitException ce) {
            throw ce;
        } catch (Exception ex) {
            throw new CommitException(ex);
        } finally {
            // The walk is closed on every exit path, including cancellation and failure.
            if (walk != null) {
                walk.close();
            }
        }
        return objectMap;
    }

    public GitHandler getGitHandler() {
        return gitHandler;
    }

    @Override
    public Repository getRepository() throws Exception {
        return getGitHandler().getRepository();
    }

    public RevCommit getRevCommit() {
        return revCommit;
    }

}
