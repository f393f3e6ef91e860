/*
 * Base for listeners that react to a Git pull. onNotify turns the PullResult into the files
 * changed between the old and new head and hands them to the onNotify overload taking that
 * collection. Only paths that getFilterPaths names for each project are reported, and each file is
 * tagged with its project's technical label. Subclasses may override needHandle to skip the work
 * and checkRefProjects to leave referenced projects out.
 */
package org.talend.repository.gitprovider.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.filter.PathFilterGroup;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;

public abstract class AbstractGitPulledEventListener implements IGitPulledEventListener {

    public abstract List<String> getFilterPaths(String projectTechnicalLabel);

    public boolean checkRefProjects() {
        return true;
    }

    /**
     * Referenced projects come first and the current project last. With no current project the
     * list is empty, even when there are referenced projects.
     */
    public List<Project> getAllProjects() {
        List<Project> allProjects = new ArrayList<>();

        Project currentProject = ProjectManager.getInstance().getCurrentProject();

        if (currentProject != null) {
            if (checkRefProjects()) {
                List<Project> refProjects = ProjectManager.getInstance().getAllReferencedProjects();
                if (!refProjects.isEmpty()) {
                    allProjects.addAll(refProjects);
                }
            }
            allProjects.add(currentProject);
        }

        return allProjects;
    }

    public boolean needHandle() {
        return true;
    }

    @Override
    public void onNotify(GitHandler gh, PullResult pullResult) throws Exception {
        if (!needHandle()) {
            return;
        }
        onNotify(gh, getChangedFiles(gh, pullResult));
    }

    public Collection<IGitChangedFile> getChangedFiles(GitHandler gh, PullResult pullResult) throws Exception {
        Collection<IGitChangedFile> changedFiles = new LinkedList<>();

        Repository repository = gh.getRepository();

        MergeResult mergeResult = pullResult.getMergeResult();
        // With no merge result there is nothing to compare, so an empty collection is returned.
        if (mergeResult == null) {
            return changedFiles;
        }

        ObjectId[] mergedCommits = mergeResult.getMergedCommits();
        RevCommit oldHead = null;
        RevCommit head = null;

        // At least two merged commits are needed. For merged commits [A, B], the trees of A and B
        // are compared.
        if (mergedCommits.length > 1) {
            head = (RevCommit) mergedCommits[mergedCommits.length - 1];
            oldHead = (RevCommit) mergedCommits[0];
        }

        // Compares references, so the same commit object on both sides is treated as no change.
        if (head == null || oldHead == null || head == oldHead) {
            return changedFiles;
        }

        try (Git git = new Git(repository);
                ObjectReader reader = repository.newObjectReader();) {

            CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
            CanonicalTreeParser newTreeIter = new CanonicalTreeParser();

            for (Project project : getAllProjects()) {
                // Each diff consumes the tree parsers, so they are reset to the two trees for
                // every project.
                oldTreeIter.reset(reader, oldHead.getTree());
                newTreeIter.reset(reader, head.getTree());

                List<String> filterPaths = getFilterPaths(project.getTechnicalLabel());
                // no path to watch in this project: nothing of it can have changed (a filter group needs a path)
                if (filterPaths.isEmpty()) {
                    continue;
                }
                TreeFilter filter = PathFilterGroup.createFromStrings(filterPaths);

                // Entries from all projects go into one collection; the project label set on each
                // file tells them apart.
                List<DiffEntry> diffs = git.diff().setPathFilter(filter).setNewTree(newTreeIter).setOldTree(oldTreeIter).call();

                for (DiffEntry entry : diffs) {
                    GitChangedFile file = new GitChangedFile(entry.getOldPath(), entry.getNewPath());
                    file.setChangeType(map(entry.getChangeType()));
                    file.setProjectTechnicalLabel(project.getTechnicalLabel());
                    changedFiles.add(file);
                }
            }
        }

        return changedFiles;
    }

    /**
     * Maps each JGit change type to its counterpart one to one; any other value throws
     * UnsupportedOperationException.
     */
    protected EGitChangeType map(DiffEntry.ChangeType ct) {
        switch (ct) {
        case ADD:
            return EGitChangeType.ADD;
        case MODIFY:
            return EGitChangeType.MODIFY;
        case DELETE:
            return EGitChangeType.DELETE;
        case RENAME:
            return EGitChangeType.RENAME;
        case COPY:
            return EGitChangeType.COPY;
        default:
            throw new UnsupportedOperationException();
        }
    }

}
