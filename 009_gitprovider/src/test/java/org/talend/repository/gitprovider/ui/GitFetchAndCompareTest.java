/*
 * Exercises fetch and branch comparison against the server repository that GitUiHost provides. The
 * first test clones the server into a fresh folder, pushes an empty commit there, runs
 * FetchAction, and checks both the local remote-tracking ref and the texts reported by the Fetch
 * Results dialog. The second test shares a job, has a clone create a review branch from master on
 * the server, and fetches. It then drives the GitCompareTool returned for the project through
 * branch listing, loading another branch's jobs and diffing a local version against them.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.transport.RefSpec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.tis.showchanges.tool.RemoteCompareTool;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.gitprovider.ui.action.FetchAction;
import org.talend.repository.gitprovider.ui.compare.GitCompareTool;

/**
 * Fetching what others pushed (and the report of it), and comparing an item with its version in another branch
 * through the compare tool the part registers for git projects.
 */
public class GitFetchAndCompareTest {

    @AfterEach
    void settle() throws Exception {
        GitUiHost.settle();
    }

    @Test
    void fetchBringsTheCommitsOfOthersAndReportsThem() throws Exception {
        GitUiHost.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        ObjectId pushed;
        // The nanoTime suffix gives each clone its own folder, so repeated runs do not collide.
        File other = new File(GitUiHost.root(), "other-" + System.nanoTime()); //$NON-NLS-1$
        try (Git git = Git.cloneRepository().setURI(GitUiHost.remote().toURI().toString()).setDirectory(other).call()) {
            // setAllowEmpty lets the commit exist without any file change; its id is what
            // origin/master must equal after the fetch.
            pushed = git.commit().setAllowEmpty(true).setMessage("from another studio").call().getId(); //$NON-NLS-1$
            git.push().call();
        }
        // Registered before the fetch so the dialog is answered with Close; report stays empty
        // until the dialog has appeared.
        List<String> report = GitUiServices.answer("Fetch Results", "Close"); //$NON-NLS-1$ //$NON-NLS-2$
        new FetchAction().run();
        // Up to 20 seconds are allowed for the fetch to report before the ref is checked.
        assertTrue(GitUiHost.waitFor(() -> !report.isEmpty(), 20000));
        assertEquals(pushed, handler.getRepository().exactRef("refs/remotes/origin/master").getObjectId()); //$NON-NLS-1$
        assertTrue(report.contains("refs/remotes/origin/master"), report.toString()); //$NON-NLS-1$
    }

    @Test
    void compareToolReadsTheItemsOfAnotherBranch() throws Exception {
        GitUiHost.logon();
        Project project = ProjectManager.getInstance().getCurrentProject();
        ProcessItem job = GitUiHost.createJob("compared_job"); //$NON-NLS-1$
        GitHandler handler = GitHandlerFactory.getHandler(project);
        // the job shared on the server
        handler.getGit().add().addFilepattern("DEMO/process").call(); //$NON-NLS-1$
        // No commit is made when nothing new was staged, for example when the job files are
        // already committed.
        if (!handler.getGit().status().call().getAdded().isEmpty()) {
            handler.getGit().commit().setMessage("compared_job").call(); //$NON-NLS-1$
        }
        handler.getGit().push().call();
        // the branch "review" of the server, made by another studio from master
        File other = new File(GitUiHost.root(), "review-" + System.nanoTime()); //$NON-NLS-1$
        try (Git git = Git.cloneRepository().setURI(GitUiHost.remote().toURI().toString()).setDirectory(other).call()) {
            // Pushing the clone's master to refs/heads/review creates the branch on the server
            // without checking it out anywhere.
            git.push().setRefSpecs(new RefSpec("refs/heads/master:refs/heads/review")).call(); //$NON-NLS-1$
        }
        // After this fetch, review exists locally as a remote-tracking ref, which getAllBranches
        // is expected to list.
        handler.fetch(new NullProgressMonitor());

        RemoteCompareTool tool = RemoteCompareTool.getCompareTool(project);
        assertTrue(tool instanceof GitCompareTool);
        GitCompareTool git = (GitCompareTool) tool;
        List<String> branches = Arrays.asList(git.getAllBranches());
        // master must come first; other branches appear with a branches/ prefix, as review does.
        assertEquals("master", branches.get(0), branches.toString()); //$NON-NLS-1$
        assertTrue(branches.contains("branches/review"), branches.toString()); //$NON-NLS-1$

        // Loads the PROCESS items of branches/review. The version and diff calls below read that
        // loaded state, so this call must come first.
        git.initCurrentBranchJob(project, ERepositoryObjectType.PROCESS, "branches/review"); //$NON-NLS-1$
        assertEquals(List.of("0.1"), git.getJobVersionsFromLocal("compared_job")); //$NON-NLS-1$ //$NON-NLS-2$
        IRepositoryViewObject local = ProxyRepositoryFactory.getInstance().getLastVersion(job.getProperty().getId());
        git.checkDifferent(local, "compared_job", "0.1"); //$NON-NLS-1$ //$NON-NLS-2$
        // Both sides hold the same content, so the diff list is empty rather than null.
        assertEquals(List.of(), git.getDiffRoot());
        // a version the branch does not have gives no comparison
        git.checkDifferent(local, "compared_job", "0.2"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(null, git.getDiffRoot());
    }
}
