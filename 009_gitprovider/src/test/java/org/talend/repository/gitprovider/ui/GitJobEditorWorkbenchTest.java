package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ConnectionType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.core.ui.MultiPageTalendEditor;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;

import host.Launcher;

/**
 * A job open in its editor in the workbench window of a git project (local mode, manual commits): it opens clean, its
 * Save runs in a work unit, and after the branch bar's Push of another job, and a Pull of another job's change, it is
 * changed and saved again into its one process; a Pull that changes the job closes its editor.
 */
@Tag("workbench")
class GitJobEditorWorkbenchTest {

    @BeforeAll
    static void start() throws Exception {
        Launcher.startWorkbench();
        GitUiHost.logonWithUi(null);
        GitUiServices.recordMergeUiCalls();
        GitUiServices.showRepositoryViewAgain();
        GitUiHost.settle();
    }

    @Test
    void jobOpenInItsEditorIsSavedAgainAfterAPushOrPullAndClosedByAPullOfIt() throws Exception {
        // a job of two nodes and a link (read in the unit that saves it, as the unit reads the items again), committed
        String id = Launcher.inWorkbench(() -> GitUiHost.createJob("editor_job")).getProperty().getId(); //$NON-NLS-1$
        Launcher.inWorkbench(() -> {
            ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Save editor_job") { //$NON-NLS-1$

                @Override
                protected void run() throws PersistenceException {
                    ProcessItem stored = job(id);
                    stored.getProcess().getNode().add(node("tJava_1")); //$NON-NLS-1$
                    stored.getProcess().getNode().add(node("tJava_2")); //$NON-NLS-1$
                    ConnectionType link = TalendFileFactory.eINSTANCE.createConnectionType();
                    link.setSource("tJava_1"); //$NON-NLS-1$
                    link.setTarget("tJava_2"); //$NON-NLS-1$
                    link.setLabel("OnSubjobOk1"); //$NON-NLS-1$
                    stored.getProcess().getConnection().add(link);
                    ProxyRepositoryFactory.getInstance().save(stored);
                }
            });
            return null;
        });
        commit("editor_job"); //$NON-NLS-1$

        MultiPageTalendEditor editor = Launcher.inWorkbench(
                () -> (MultiPageTalendEditor) page().openEditor(new ProcessEditorInput(job(id), true), MultiPageTalendEditor.ID));
        assertFalse(Launcher.inWorkbench(editor::isDirty));
        List<String> units = new CopyOnWriteArrayList<>();
        ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                .addRepositoryWorkUnitListener(unit -> units.add(unit.getName()));
        moveAndSave(editor, "tJava_1", 200); //$NON-NLS-1$
        assertTrue(units.stream().anyMatch(name -> name.startsWith("Save") && name.contains("'editor_job'")), units.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        commit("editor_job moved"); //$NON-NLS-1$

        // another job saved and committed, then the bar's Push
        Launcher.inWorkbench(() -> GitUiHost.createJob("pushed_job")); //$NON-NLS-1$
        commit("pushed_job"); //$NON-NLS-1$
        assertTrue(GitBranchBarWorkbenchTest.barShows("Push")); //$NON-NLS-1$
        GitBranchBarWorkbenchTest.pushFromTheBar();
        try (Git server = Git.open(GitUiHost.remote())) {
            assertEquals(git().getRepository().resolve("HEAD"), server.getRepository().resolve("refs/heads/master")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // the job still open in its editor, changed and saved: one process, both moves, its nodes and link
        assertSame(editor, Launcher.inWorkbench(() -> page().findEditor(editor.getEditorInput())));
        moveAndSave(editor, "tJava_2", 300); //$NON-NLS-1$
        assertOneProcess(200, 300);

        // the bar's Pull of another job's commit on the server: the job open in its editor is saved again
        commit("editor_job moved again"); //$NON-NLS-1$
        git().push().call();
        ObjectId theirs = commitOnTheServer("pushed_job"); //$NON-NLS-1$
        GitBranchBarWorkbenchTest.pullAndMerge();
        assertEquals(theirs, git().getRepository().resolve("HEAD")); //$NON-NLS-1$
        assertSame(editor, Launcher.inWorkbench(() -> page().findEditor(editor.getEditorInput())));
        moveAndSave(editor, "tJava_1", 400); //$NON-NLS-1$
        assertOneProcess(400, 300);

        // a Pull that changes the job closes its editor
        commit("editor_job moved a third time"); //$NON-NLS-1$
        git().push().call();
        commitOnTheServer("editor_job"); //$NON-NLS-1$
        GitBranchBarWorkbenchTest.pullAndMerge();
        assertTrue(Launcher.inWorkbench(() -> GitUiHost.waitFor(() -> page().findEditor(editor.getEditorInput()) == null, 20000)));
    }

    /** The job's file holds one process: its two nodes at those places and their link. */
    private static void assertOneProcess(int x1, int x2) throws Exception {
        String saved = Files.readString(new File(git().getRepository().getWorkTree(), "DEMO/process/editor_job_0.1.item").toPath()); //$NON-NLS-1$
        assertEquals(1, saved.split("<talendfile:ProcessType", -1).length - 1, saved); //$NON-NLS-1$
        assertEquals(2, saved.split("<node ", -1).length - 1, saved); //$NON-NLS-1$
        assertTrue(saved.contains("posX=\"" + x1 + "\"") && saved.contains("posX=\"" + x2 + "\""), saved); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertTrue(saved.contains("source=\"tJava_1\"") && saved.contains("target=\"tJava_2\""), saved); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Another studio changes the job's purpose and pushes it to the server; answers its commit. */
    private static ObjectId commitOnTheServer(String job) throws Exception {
        File other = new File(GitUiHost.root(), "other-" + System.nanoTime()); //$NON-NLS-1$
        try (Git git = Git.cloneRepository().setURI(GitUiHost.remote().toURI().toString()).setDirectory(other).call()) {
            java.nio.file.Path file = new File(other, "DEMO/process/" + job + "_0.1.properties").toPath(); //$NON-NLS-1$ //$NON-NLS-2$
            Files.writeString(file, Files.readString(file).replace(" label=", " purpose=\"theirs\" label=")); //$NON-NLS-1$ //$NON-NLS-2$
            ObjectId commit = git.commit().setAll(true).setMessage(job + " from another studio").call(); //$NON-NLS-1$
            git.push().call();
            return commit;
        }
    }

    /** Moves the node in the editor (a command of its designer) and saves the editor as File > Save does. */
    private static void moveAndSave(MultiPageTalendEditor editor, String uniqueName, int x) throws Exception {
        Launcher.inWorkbench(() -> {
            Node node = (Node) editor.getProcess().getGraphicalNodes().stream().filter(n -> uniqueName.equals(n.getUniqueName()))
                    .findFirst().orElseThrow();
            editor.getAdapter(CommandStack.class).execute(new Command("Move " + uniqueName) { //$NON-NLS-1$

                @Override
                public void execute() {
                    node.setLocation(new Point(x, node.getLocation().y));
                }
            });
            assertTrue(editor.isDirty());
            assertTrue(page().saveEditor(editor, false));
            assertFalse(editor.isDirty());
            return null;
        });
    }

    private static NodeType node(String uniqueName) {
        NodeType node = TalendFileFactory.eINSTANCE.createNodeType();
        node.setComponentName("tJava"); //$NON-NLS-1$
        ElementParameterType name = TalendFileFactory.eINSTANCE.createElementParameterType();
        name.setName("UNIQUE_NAME"); //$NON-NLS-1$
        name.setField("TEXT"); //$NON-NLS-1$
        name.setValue(uniqueName);
        node.getElementParameter().add(name);
        return node;
    }

    private static ProcessItem job(String id) throws PersistenceException {
        return (ProcessItem) ProxyRepositoryFactory.getInstance().getLastVersion(id).getProperty().getItem();
    }

    private static void commit(String message) throws Exception {
        git().add().addFilepattern(".").call(); //$NON-NLS-1$
        git().commit().setMessage(message).call();
    }

    private static Git git() {
        return GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject()).getGit();
    }

    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }
}
