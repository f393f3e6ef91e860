/*
 * Switches the handler that logon prepares between NORMAL_MODE, OFFLINE_MODE and LOCAL_MODE, and
 * checks how the factory reflects each one. It looks at the suffix of the navigator caption,
 * whether the context is editable as read-only, how a branch is labelled, the count of unpushed
 * commits and whether items can be locked. The handler and the factory share the mode, so the
 * tests that switch to LOCAL_MODE set NORMAL_MODE back in finally. The test that commits locally
 * also resets hard to origin/master, so later tests see the remote's state.
 */
package org.talend.repository.gitprovider.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand.ResetType;
import org.junit.jupiter.api.Test;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.RemoteHandler;

/**
 * Going offline and back, the caption and branch label of the repository view, and item locks in local mode.
 */
public class GitModesTest {

    @Test
    void offlineAndBackRestoresTheModeAndTheCaptionShowsIt() throws Exception {
        GitRepositoryFactory factory = GitFixture.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        assertTrue(factory.getNavigatorViewDescription().endsWith("(Remote Mode)")); //$NON-NLS-1$

        // offline() returns true when the switch happened, and the handler fetched before it then
        // reports OFFLINE_MODE.
        assertTrue(factory.offline());
        assertEquals(RemoteHandler.OFFLINE_MODE, handler.getMode());
        assertTrue(factory.getRepositoryContext().isEditableAsReadOnly());
        assertTrue(factory.getNavigatorViewDescription().endsWith("(Offline Mode)")); //$NON-NLS-1$

        assertTrue(factory.relogonAfterOffline());
        assertEquals(RemoteHandler.NORMAL_MODE, handler.getMode());
        assertFalse(factory.getRepositoryContext().isEditableAsReadOnly());
        // nothing recorded any more: a second return has nothing to restore
        assertFalse(factory.relogonAfterOffline());
    }

    @Test
    void branchLabelAndUnpushedCommitsOutsideNormalMode() throws Exception {
        GitRepositoryFactory factory = GitFixture.logon();
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler handler = GitHandlerFactory.getHandler(project);
        // In normal mode the branch label gets the remote prefix, so branches/dev shows as
        // origin/dev; in local mode the same input shows as dev.
        assertEquals("origin/dev", factory.handleBranchDisplay("branches/dev")); //$NON-NLS-1$ //$NON-NLS-2$
        handler.setMode(RemoteHandler.LOCAL_MODE);
        try {
            assertEquals("dev", factory.handleBranchDisplay("branches/dev")); //$NON-NLS-1$ //$NON-NLS-2$
            File workTree = handler.getRepository().getWorkTree();
            Files.writeString(new File(workTree, "DEMO/local.txt").toPath(), "not pushed"); //$NON-NLS-1$ //$NON-NLS-2$
            try (Git git = new Git(handler.getRepository())) {
                git.add().addFilepattern("DEMO/local.txt").call(); //$NON-NLS-1$
                git.commit().setMessage("local").setAuthor("admin", GitFixture.ADMIN).call(); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // The caption ends with the mode and, after the arrow, the count of commits not on the
            // remote: [ 1 ] for the single commit made above. The second argument prints the real
            // caption if the suffix differs.
            assertTrue(factory.getNavigatorViewDescription().endsWith("(Local Mode)     -->  * [ 1 ]"), //$NON-NLS-1$
                    factory.getNavigatorViewDescription());
        } finally {
            handler.setMode(RemoteHandler.NORMAL_MODE);
            // the local commit is dropped: the other tests start from the remote's state
            try (Git git = new Git(handler.getRepository())) {
                git.reset().setMode(ResetType.HARD).setRef("origin/master").call(); //$NON-NLS-1$
            }
        }
    }

    @Test
    void itemsAreLockedAndUnlockedOnlyInLocalMode() throws Exception {
        GitRepositoryFactory factory = GitFixture.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        RoutineItem item = routine("locked_routine"); //$NON-NLS-1$
        // In normal mode lock returns false. Only in LOCAL_MODE does it succeed, moving the status
        // to LOCK_BY_USER, and unlock moves it back to DEFAULT.
        assertFalse(factory.lock(item));
        handler.setMode(RemoteHandler.LOCAL_MODE);
        try {
            assertTrue(factory.lock(item));
            assertEquals(ERepositoryStatus.LOCK_BY_USER, factory.getStatus(item));
            assertTrue(factory.unlock(item));
            assertEquals(ERepositoryStatus.DEFAULT, factory.getStatus(item));
        } finally {
            handler.setMode(RemoteHandler.NORMAL_MODE);
        }
    }

    /**
     * Builds an in-memory routine item whose id is derived from the label (locked_routine gives
     * locked_routine_id), with version 0.1 and an empty state. It is never created through the
     * repository, only passed to lock, unlock and getStatus.
     */
    private static RoutineItem routine(String label) {
        RoutineItem item = PropertiesFactory.eINSTANCE.createRoutineItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(label + "_id"); //$NON-NLS-1$
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        ItemState state = PropertiesFactory.eINSTANCE.createItemState();
        item.setState(state);
        return item;
    }
}
