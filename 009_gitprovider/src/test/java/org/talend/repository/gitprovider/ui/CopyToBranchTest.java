package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.model.RepositoryNodeUtilities;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.ui.actions.AContextualAction;

import host.Registry;

/**
 * Copying a job to another branch, from the node action through the dialog (the job checked, the target branch
 * picked, OK). The dialog then makes the local branch of the target and looks for the job there; the copy itself
 * (logoff, logon to the target, import, commit, push, logon back) begins with the list of the server's projects, which
 * stays behind the host's licence check: there it stops, leaving the session on its branch.
 */
public class CopyToBranchTest {

    private static final String JOB_FILE = "DEMO/process/copied_job_0.1.item"; //$NON-NLS-1$

    @AfterEach
    void settle() throws Exception {
        GitUiHost.settle();
    }

    @Test
    void jobIsCopiedUpToTheListOfProjects() throws Exception {
        GitUiHost.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        // the target branch, on the server only, without the job
        handler.getGit().push().setRefSpecs(new RefSpec("HEAD:refs/heads/target")).call(); //$NON-NLS-1$
        ProcessItem job = GitUiHost.createJob("copied_job"); //$NON-NLS-1$
        // the dialog takes the files to import by their path in the project, as the host names them
        assertEquals("platform:/resource/DEMO/process/copied_job_0.1.properties", job.eResource().getURI().toString()); //$NON-NLS-1$

        List<String> seen = copy(job, "target"); //$NON-NLS-1$
        assertTrue(seen.contains("Items to copy:") && seen.contains("Include dependencies"), seen.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(handler.getLocalBranchs().contains("target"), handler.getLocalBranchs().toString()); //$NON-NLS-1$
        assertNull(remoteFile("target", JOB_FILE)); //$NON-NLS-1$
        assertEquals("master", handler.getRepository().getBranch()); //$NON-NLS-1$
        assertTrue(ProxyRepositoryFactory.getInstance().isFullLogonFinished());
    }

    @Test
    void jobTheTargetHasIsAskedAboutAndCancelStopsTheCopy() throws Exception {
        GitUiHost.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        ProcessItem job = GitUiHost.createJob("clashing_job"); //$NON-NLS-1$
        Git git = handler.getGit();
        git.add().addFilepattern(".").call(); //$NON-NLS-1$
        git.commit().setMessage("clashing_job").call(); //$NON-NLS-1$
        git.push().setRefSpecs(new RefSpec("HEAD:refs/heads/clash")).call(); //$NON-NLS-1$
        ObjectId before = git.getRepository().resolve("refs/remotes/origin/clash"); //$NON-NLS-1$

        List<String> asked = GitUiServices.answer("Item exists", "Cancel"); //$NON-NLS-1$ //$NON-NLS-2$
        copy(job, "clash"); //$NON-NLS-1$
        assertTrue(asked.contains("clashing_job(0.1) already exists in the target branch. Overwrite it?"), asked.toString()); //$NON-NLS-1$
        assertEquals(before, git.getRepository().resolve("refs/remotes/origin/clash")); //$NON-NLS-1$
        assertEquals("master", handler.getRepository().getBranch()); //$NON-NLS-1$
        assertTrue(ProxyRepositoryFactory.getInstance().isFullLogonFinished());
    }

    /** Runs the node action on the job, picks that branch in the dialog (its entry under branches/) and presses OK. */
    private static List<String> copy(ProcessItem job, String branch) throws Exception {
        ProjectRepositoryNode.getInstance().cleanup();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        int mode = handler.getMode();
        handler.setMode(RemoteHandler.NORMAL_MODE);
        Shell parent = new Shell();
        parent.setText("host"); //$NON-NLS-1$
        parent.open();
        // a question the test does not answer is closed, for the test to fail instead of waiting
        Runnable closeUnanswered = () -> closeAllBut(parent);
        try {
            AContextualAction action = (AContextualAction) action("org.talend.repository.gitprovider.actions.CopyToAnotherBranchAction") //$NON-NLS-1$
                    .createExecutableExtension("class"); //$NON-NLS-1$
            action.init(null, new StructuredSelection(RepositoryNodeUtilities.getRepositoryNode(job.getProperty().getId())));
            assertTrue(action.isEnabled());
            List<String> seen = GitUiServices.onShell("Copy to branch", shell -> { //$NON-NLS-1$
                select(shell, "branches/" + branch); //$NON-NLS-1$
                Display.getDefault().timerExec(20000, closeUnanswered);
                GitUiServices.press(shell, "OK"); //$NON-NLS-1$
            });
            action.run();
            return seen;
        } finally {
            Display.getDefault().timerExec(-1, closeUnanswered);
            parent.dispose();
            handler.setMode(mode);
        }
    }

    private static void closeAllBut(Shell parent) {
        for (Shell shell : Display.getDefault().getShells()) {
            if (shell != parent && !shell.isDisposed()) {
                shell.close();
            }
        }
    }

    private static ObjectId remoteFile(String branch, String path) throws Exception {
        try (Repository repository = Git.open(GitUiHost.remote()).getRepository(); RevWalk walk = new RevWalk(repository)) {
            try (TreeWalk tree = TreeWalk.forPath(repository, path,
                    walk.parseCommit(repository.resolve("refs/heads/" + branch)).getTree())) { //$NON-NLS-1$
                return tree == null ? null : tree.getObjectId(0);
            }
        }
    }

    private static void select(Shell shell, String element) {
        for (Tree tree : trees(shell, new ArrayList<>())) {
            for (TreeItem item : tree.getItems()) {
                for (TreeItem child : item.getItems()) {
                    if (element.equals(child.getData())) {
                        tree.setSelection(child);
                        Event event = new Event();
                        event.item = child;
                        tree.notifyListeners(SWT.Selection, event);
                        return;
                    }
                }
            }
        }
        throw new AssertionError(element + " is not listed"); //$NON-NLS-1$
    }

    private static List<Tree> trees(Control control, List<Tree> found) {
        if (control instanceof Tree) {
            found.add((Tree) control);
        } else if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                trees(child, found);
            }
        }
        return found;
    }

    private static IConfigurationElement action(String id) {
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.talend.core.repository.repository_action")) { //$NON-NLS-1$
            if (id.equals(e.getAttribute("id"))) { //$NON-NLS-1$
                return e;
            }
        }
        throw new AssertionError(id);
    }
}
