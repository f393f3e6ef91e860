/*
 * Runs the remote (legacy) mode inside a started workbench; the property is set before the
 * workbench starts, and this class never clears it. The first test finds the branch combo under
 * the repository view's parent and checks its caption. It presses the combo, reads the menu
 * manager from the content service's private existingMenuMgr field, fills the menu and collects
 * its item texts. The second test has a clone push a commit to the server, then creates and saves
 * a job, and polls the server's master until the job's properties file holds the new purpose.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.services.IGitContentService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;

import host.Launcher;

/**
 * A git project in the remote (legacy) mode in the workbench window: the repository view shows the branch combo, and a
 * created and saved job takes the server's commits first and is pushed.
 */
@Tag("workbench")
class GitRemoteModeWorkbenchTest {

    @BeforeAll
    static void start() throws Exception {
        // Set before startWorkbench and logon, so the repository view is built while remote mode
        // is on.
        System.setProperty("studio.git.mode.remote", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.startWorkbench();
        GitUiHost.logonWithUi(null);
        GitUiServices.recordMergeUiCalls();
        GitUiServices.showRepositoryViewAgain();
    }

    @Test
    void viewShowsTheBranchComboWithTheCaptionAndBranches() throws Exception {
        List<String> entries = Launcher.inWorkbench(() -> {
            Combo combo = combo(RepositoryManagerHelper.findRepositoryView().getViewer().getControl().getParent());
            assertNotNull(combo);
            // The caption must contain both the remote branch path, Demo/origin/master, and the
            // (Remote Mode) marker; the message shows the actual text on failure.
            assertTrue(combo.getText().contains("Demo/origin/master") && combo.getText().contains("(Remote Mode)"), //$NON-NLS-1$ //$NON-NLS-2$
                    combo.getText());
            Event down = new Event();
            down.button = 1;
            // A left-button mouse-down on the combo comes before existingMenuMgr is read, and the
            // test expects a menu manager with a menu by then.
            combo.notifyListeners(SWT.MouseDown, down);
            java.lang.reflect.Field field = GlobalServiceRegister.getDefault().getService(IGitContentService.class).getClass()
                    .getDeclaredField("existingMenuMgr"); //$NON-NLS-1$
            field.setAccessible(true);
            MenuManager menu = (MenuManager) field.get(GlobalServiceRegister.getDefault().getService(IGitContentService.class));
            // Show fills the items, and the menu is hidden again at once so no popup stays open.
            menu.getMenu().notifyListeners(SWT.Show, new Event());
            menu.getMenu().setVisible(false);
            List<String> texts = new ArrayList<>();
            for (MenuItem item : menu.getMenu().getItems()) {
                texts.add(item.getText());
            }
            return texts;
        });
        // the remote mode keeps the server in step by itself: no push, pull or new branch, the remote branches listed
        assertTrue(entries.contains("origin/master (current)") && !entries.contains("Push"), entries.toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void savedJobTakesTheServerCommitsAndIsPushed() throws Exception {
        // The nanoTime suffix keeps this clone's folder apart from any other clone under the same
        // root.
        File other = new File(GitUiHost.root(), "other-" + System.nanoTime()); //$NON-NLS-1$
        String theirs;
        try (Git git = Git.cloneRepository().setURI(GitUiHost.remote().toURI().toString()).setDirectory(other).call()) {
            Files.writeString(new File(other, "DEMO/theirs.txt").toPath(), "from another studio"); //$NON-NLS-1$ //$NON-NLS-2$
            git.add().addFilepattern(".").call(); //$NON-NLS-1$
            // name() gives the commit id as a hex string, which resolve accepts later.
            theirs = git.commit().setMessage("from another studio").call().name(); //$NON-NLS-1$
            git.push().call();
        }
        org.talend.core.model.properties.ProcessItem job = Launcher.inWorkbench(() -> GitUiHost.createJob("remote_job")); //$NON-NLS-1$
        Repository local = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject()).getRepository();
        // Creating the job is expected to pull first: without the other studio's commit, resolve
        // yields null and parseCommit fails.
        assertNotNull(local.parseCommit(local.resolve(theirs)));
        // changed and saved as the job editor saves it: its work unit commits and pushes it
        job.getProperty().setPurpose("saved"); //$NON-NLS-1$
        Launcher.inWorkbench(() -> {
            org.talend.core.repository.model.ProxyRepositoryFactory.getInstance().save(job);
            return null;
        });
        try (Git server = Git.open(GitUiHost.remote())) {
            Repository remote = server.getRepository();
            boolean pushed = false;
            // Polls at most 100 times with a 200 ms pause before each check, about 20 seconds,
            // allowing for a push that completes after save returns.
            for (int i = 0; i < 100 && !pushed; i++) {
                Thread.sleep(200);
                try (RevWalk walk = new RevWalk(remote)) {
                    // forPath returns null while the file is not yet in master's tree, which
                    // counts as not pushed.
                    TreeWalk file = TreeWalk.forPath(remote, "DEMO/process/remote_job_0.1.properties", //$NON-NLS-1$
                            walk.parseCommit(remote.resolve("refs/heads/master")).getTree()); //$NON-NLS-1$
                    // The blob bytes are decoded with the platform's default charset before the
                    // purpose attribute is searched.
                    pushed = file != null && new String(remote.open(file.getObjectId(0)).getBytes()).contains("purpose=\"saved\""); //$NON-NLS-1$
                }
            }
            assertTrue(pushed);
        }
    }

    /**
     * Depth-first search for the first Combo. A nested Composite that holds one is searched twice:
     * once to test it and once to return the result.
     */
    private static Combo combo(Composite parent) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Combo) {
                return (Combo) c;
            } else if (c instanceof Composite && combo((Composite) c) != null) {
                return combo((Composite) c);
            }
        }
        return null;
    }
}
