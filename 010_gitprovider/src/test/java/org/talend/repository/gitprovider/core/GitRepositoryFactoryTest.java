/*
 * Sets studio.git.mode.remote before each test and clears it after, logs on through GitFixture,
 * and drives the factory as the host does: through ProxyRepositoryFactory work units. The tests
 * check that logon leaves a clone in normal mode shared with the part's team provider, and that a
 * work unit creating an item gets it pushed in the background. They also check that an otherwise
 * empty work unit brings in what a second clone pushed, including a delete/modify conflict and a
 * settings file that the listeners mend. What reached the remote is read straight from its master
 * branch with plain JGit.
 */
package org.talend.repository.gitprovider.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.team.core.RepositoryProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitprovider.GitRepositoryProvider;
import org.talend.repository.gitprovider.schedulingrule.RealtimeWorkspaceProjectsRule;
import org.talend.repository.remoteprovider.RemoteHandler;

/**
 * The jobs of the git repository factory, driven as the host drives them, against a bare repository in a folder.
 */
public class GitRepositoryFactoryTest {

    @BeforeEach
    void legacyMode() {
        // automatic commit and push belong to the legacy mode; the standard mode leaves commits to the user
        System.setProperty("studio.git.mode.remote", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @AfterEach
    void standardMode() {
        // The flag is a JVM-wide system property, so it is cleared here to keep it from carrying
        // over into tests of other classes that run later.
        System.clearProperty("studio.git.mode.remote"); //$NON-NLS-1$
    }

    @Test
    void logonClonesTheRemoteProjectInNormalMode() throws Exception {
        GitFixture.logon();
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler handler = GitHandlerFactory.getHandler(project);
        assertEquals(RemoteHandler.NORMAL_MODE, handler.getMode());
        File workTree = handler.getRepository().getWorkTree();
        assertTrue(new File(workTree, "DEMO/talend.project").isFile()); //$NON-NLS-1$
        assertTrue(new File(workTree, "DEMO/.gitignore").isFile()); //$NON-NLS-1$
        // the project is shared with the part's team provider, whose rules the workspace then takes
        IProject eclipseProject = handler.getEclipseProject(project);
        assertTrue(RepositoryProvider.getProvider(eclipseProject) instanceof GitRepositoryProvider);
        // The modify rule is asked for a single project file; getting a
        // RealtimeWorkspaceProjectsRule back shows that the provider's rule factory is the one in
        // force.
        assertTrue(ResourcesPlugin.getWorkspace().getRuleFactory()
                .modifyRule(eclipseProject.getFile("talend.project")) instanceof RealtimeWorkspaceProjectsRule); //$NON-NLS-1$
    }

    @Test
    void workUnitCommitsAndPushesTheSavedItem() throws Exception {
        GitFixture.logon();
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = job("pushed_job"); //$NON-NLS-1$
        // The item is created inside a work unit, the path through which the test expects the
        // commit and push. The file then lands on the remote as label_version.item, here
        // pushed_job_0.1.item under DEMO/process.
        proxy.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Create pushed_job") { //$NON-NLS-1$

            @Override
            protected void run() throws org.talend.commons.exception.LoginException,
                    org.talend.commons.exception.PersistenceException {
                proxy.create(item, Path.EMPTY);
            }
        });
        // the push runs in the background job "Commit files"
        assertTrue(waitFor(() -> remoteFile("DEMO/process/pushed_job_0.1.item") != null)); //$NON-NLS-1$
    }

    @Test
    void workUnitPullsAndMergesAnotherClonesChange() throws Exception {
        GitFixture.logon();
        File other = new File(GitFixture.root, "other"); //$NON-NLS-1$
        // A second, independent clone of the remote makes and pushes a commit that the logged-on
        // clone has not fetched yet.
        try (Git git = Git.cloneRepository().setURI(GitFixture.remote.toURI().toString()).setDirectory(other).call()) {
            Files.writeString(new File(other, "DEMO/readme.txt").toPath(), "from another clone"); //$NON-NLS-1$ //$NON-NLS-2$
            git.add().addFilepattern("DEMO/readme.txt").call(); //$NON-NLS-1$
            git.commit().setMessage("readme").setAuthor("other", "other@company.com").call(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            git.push().call();
        }
        // The work unit has no body, yet after it the logged-on work tree must hold the other
        // clone's file with its content.
        runEmptyWorkUnit();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        File merged = new File(handler.getRepository().getWorkTree(), "DEMO/readme.txt"); //$NON-NLS-1$
        assertEquals("from another clone", Files.readString(merged.toPath())); //$NON-NLS-1$
    }

    @Test
    void workUnitPullKeepsTheLocalDeletionOfAFileChangedByAnotherClone() throws Exception {
        GitFixture.logon();
        File other = new File(GitFixture.root, "other-conflict"); //$NON-NLS-1$
        try (Git git = Git.cloneRepository().setURI(GitFixture.remote.toURI().toString()).setDirectory(other).call()) {
            Files.writeString(new File(other, "DEMO/shared.txt").toPath(), "first"); //$NON-NLS-1$ //$NON-NLS-2$
            git.add().addFilepattern("DEMO/shared.txt").call(); //$NON-NLS-1$
            git.commit().setMessage("shared").setAuthor("other", "other@company.com").call(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            git.push().call();
            // This first work unit brings shared.txt into the logged-on clone, so that it can be
            // deleted there.
            runEmptyWorkUnit();
            // deleted here, changed there: the pull meets a delete/modify conflict, which a headless pull settles
            // for the local side
            GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
            handler.getGit().rm().addFilepattern("DEMO/shared.txt").call(); //$NON-NLS-1$
            handler.getGit().commit().setMessage("delete shared").call(); //$NON-NLS-1$
            // The other clone pulls the deletion before changing the file again. Its push is
            // therefore accepted, and the two sides then disagree only over shared.txt.
            git.pull().call();
            Files.writeString(new File(other, "DEMO/shared.txt").toPath(), "second"); //$NON-NLS-1$ //$NON-NLS-2$
            git.add().addFilepattern("DEMO/shared.txt").call(); //$NON-NLS-1$
            git.commit().setMessage("change shared").setAuthor("other", "other@company.com").call(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            git.push().call();
        }
        runEmptyWorkUnit();
        Repository repository = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject()).getRepository();
        // The file is still absent after the second pull, which shows that the local deletion won
        // the conflict.
        assertFalse(new File(repository.getWorkTree(), "DEMO/shared.txt").exists()); //$NON-NLS-1$
    }

    /**
     * Runs a work unit whose run() does nothing, so any effect the tests observe comes from the
     * work unit's surrounding handling alone.
     */
    private static void runEmptyWorkUnit() {
        ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Nothing") { //$NON-NLS-1$

            @Override
            protected void run() {
            }
        });
    }

    @Test
    void pulledSettingsAreMendedByTheRegisteredListeners() throws Exception {
        GitFixture.logon();
        File other = new File(GitFixture.root, "other-settings"); //$NON-NLS-1$
        try (Git git = Git.cloneRepository().setURI(GitFixture.remote.toURI().toString()).setDirectory(other).call()) {
            File prefs = new File(other, "DEMO/.settings/org.talend.repository.prefs"); //$NON-NLS-1$
            prefs.getParentFile().mkdirs();
            // The other clone commits a settings file that points the project at branch dev, while
            // the session stays logged on to master.
            Files.writeString(prefs.toPath(), "repository.project.branch=dev\n"); //$NON-NLS-1$
            git.add().addFilepattern("DEMO/.settings/org.talend.repository.prefs").call(); //$NON-NLS-1$
            git.commit().setMessage("settings").setAuthor("other", "other@company.com").call(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            git.push().call();
        }
        runEmptyWorkUnit();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        File prefs = new File(handler.getRepository().getWorkTree(), "DEMO/.settings/org.talend.repository.prefs"); //$NON-NLS-1$
        // the branch the pull brought is set back to the branch logged on
        assertTrue(Files.readAllLines(prefs.toPath()).contains("repository.project.branch=master"), //$NON-NLS-1$
                Files.readString(prefs.toPath()));
    }

    /**
     * Builds an unsaved job item with a fresh id from the proxy, version 0.1 and an empty process
     * with parameters. It is package-private so that GitServicesTest can reuse it.
     */
    static ProcessItem job(String label) {
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        ItemState state = PropertiesFactory.eINSTANCE.createItemState();
        item.setState(state);
        item.setProcess(TalendFileFactory.eINSTANCE.createProcessType());
        item.getProcess().setParameters(TalendFileFactory.eINSTANCE.createParametersType());
        return item;
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition every 100 ms for at most 300 tries, about 30 seconds. It returns
        // true on the first success and false on timeout, and lets any exception from the
        // condition through.
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The id of the file at that path in the remote's master, or null. */
    private static ObjectId remoteFile(String path) throws Exception {
        // Opens the remote directly instead of fetching, so the check sees exactly what was
        // pushed; try-with-resources closes both the repository and the walk.
        try (Repository repository = Git.open(GitFixture.remote).getRepository(); RevWalk walk = new RevWalk(repository)) {
            ObjectId head = repository.resolve(Constants.R_HEADS + "master"); //$NON-NLS-1$
            try (TreeWalk tree = TreeWalk.forPath(repository, path, walk.parseCommit(head).getTree())) {
                // TreeWalk.forPath gives null when master's tree lacks the path. Otherwise index 0
                // is the single tree walked, and its object id is the file's.
                return tree == null ? null : tree.getObjectId(0);
            }
        }
    }
}
