/*
 * Builds the repository view's branch bar in a bare SWT shell through the registered navigator
 * service and reads what it renders. Tests get their shell from newShell, which stores it in the
 * shell field so close can dispose of it. close also clears the remote-mode property and the
 * recorded merge-UI calls, which these tests set. The offline test drives reconnection with
 * synthetic mouse-up events on the board; a supplier decides whether each attempt succeeds. labels
 * and board walk the shell's widget tree to find what the bar produced.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.ui.branding.IBrandingService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.gitprovider.ui.navigator.GitNavigator;
import org.talend.repository.gitprovider.ui.navigator.GitNavigatorFactory;

/**
 * The branch bar of the repository view, as the host makes it through the navigator service: the current branch with
 * the action its state calls for, the offline board and the reconnection, and the legacy mode that leaves it out.
 */
public class GitNavigatorTest {

    /**
     * Set by newShell; close disposes of it only when a test created one.
     */
    private Shell shell;

    @AfterEach
    void close() throws Exception {
        GitUiHost.settle();
        if (shell != null) {
            shell.dispose();
        }
        System.clearProperty("studio.git.mode.remote"); //$NON-NLS-1$
        GitUiServices.forgetMergeUi();
    }

    /**
     * The shell is opened at a fixed size so the bar has room to lay out before its labels are
     * read.
     */
    private Shell newShell() {
        shell = new Shell();
        shell.setLayout(new GridLayout());
        shell.setSize(500, 200);
        shell.open();
        return shell;
    }

    @Test
    void barShowsTheBranchAndCommitForLocalChanges() throws Exception {
        GitUiHost.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        // A new file in the work tree is a local change, which should make the bar offer a commit.
        File notes = new File(handler.getRepository().getWorkTree(), "notes.txt"); //$NON-NLS-1$
        Files.writeString(notes.toPath(), "local change"); //$NON-NLS-1$
        List<String> texts;
        try {
            IGITNavigatorService service = GitUiServices.registered(IGITNavigatorService.class);
            service.createGitNavigator(newShell(), "repoView"); //$NON-NLS-1$
            shell.layout(true, true);
            // The condition is never true, so this is just a 300 ms pause that lets the bar fill
            // in.
            GitUiHost.waitFor(() -> false, 300);
            texts = labels(shell);
        } finally {
            // Removed in finally so the work tree no longer holds the file even if building the
            // bar throws.
            Files.delete(notes.toPath());
        }
        assertTrue(texts.contains("master"), texts.toString()); //$NON-NLS-1$
        // a working tree with changes: the first action offered is the commit (staging view)
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("Commit...")), texts.toString()); //$NON-NLS-1$
    }

    @Test
    void offlineBoardReconnectsThroughTheSupplier() throws Exception {
        GitUiHost.logon();
        List<String> mergeUiCalls = GitUiServices.recordMergeUiCalls();
        IGITNavigatorService service = GitUiServices.registered(IGITNavigatorService.class);
        service.createGitNavigator(newShell(), "offlineView"); //$NON-NLS-1$
        AtomicInteger asked = new AtomicInteger();
        // The supplier counts its calls and answers true only from the second call on: call 1
        // gives 1 > 1, false; call 2 gives 2 > 1, true. So the first click must fail and the
        // second must reconnect.
        service.offline(() -> asked.incrementAndGet() > 1);
        // Waits up to 2 seconds for the bar to switch to offline before the board is looked up.
        assertTrue(GitUiHost.waitFor(GitNavigatorFactory::isDisconnected, 2000));
        Composite board = board(shell);
        assertTrue(board.isVisible());

        // a first click that does not reconnect keeps the board
        click(board);
        // Waiting on the counter shows that the click reached the supplier before the disconnected
        // state is checked again.
        assertTrue(GitUiHost.waitFor(() -> asked.get() == 1, 2000));
        assertTrue(GitNavigatorFactory.isDisconnected());

        // Queued before the second click; the recorded answer signals that the reconnection has
        // finished.
        List<String> info = GitUiServices.answer("Reconnected", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        click(board);
        assertTrue(GitUiHost.waitFor(() -> !info.isEmpty(), 3000));
        assertFalse(GitNavigatorFactory.isDisconnected());
        assertFalse(board.isVisible());
        // Reconnecting is also expected to refresh the staging view, seen among the merge-UI calls
        // recorded since the test began.
        assertTrue(mergeUiCalls.contains("refreshStagingView"), mergeUiCalls.toString()); //$NON-NLS-1$
    }

    @Test
    void legacyModeOnlyOnRequestAndNeverOnTheCloud() throws Exception {
        IGITNavigatorService service = GitUiServices.registered(IGITNavigatorService.class);
        // Off without the property, on with it, and off again while the selected connection's
        // repository id is cloud_us.
        assertFalse(service.isLegacyMode());
        System.setProperty("studio.git.mode.remote", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(service.isLegacyMode());
        org.talend.core.model.general.ConnectionBean cloud = new org.talend.core.model.general.ConnectionBean();
        cloud.setRepositoryId("cloud_us"); //$NON-NLS-1$
        org.talend.repository.ui.login.LoginHelper.getInstance().setCurrentSelectedConnBean(cloud);
        try {
            assertFalse(service.isLegacyMode());
        } finally {
            // Restores the selected connection in finally, so a failed assertion does not leave
            // the cloud connection selected for later tests.
            org.talend.repository.ui.login.LoginHelper.getInstance().setCurrentSelectedConnBean(null);
        }
        // in legacy mode the bar is not made
        service.createGitNavigator(newShell(), "legacyView"); //$NON-NLS-1$
        // With the property still set, createGitNavigator adds no control to the shell.
        assertEquals(0, shell.getChildren().length);
        assertTrue(IBrandingService.get().isPoweredbyTalend());
    }

    /**
     * Sends a left-button mouse-up at (1,1) straight to the board's listeners; no real mouse event
     * takes place.
     */
    private static void click(Composite board) {
        Event up = new Event();
        up.x = 1;
        up.y = 1;
        up.button = 1;
        board.notifyListeners(SWT.MouseUp, up);
    }

    /**
     * The board is the first Composite child of the shell that is not the GitNavigator. A shell
     * without one fails the test.
     */
    private static Composite board(Shell shell) {
        for (Control c : shell.getChildren()) {
            if (!(c instanceof GitNavigator) && c instanceof Composite) {
                return (Composite) c;
            }
        }
        throw new AssertionError("no offline board"); //$NON-NLS-1$
    }

    /**
     * Collects Label texts depth-first in child order, descending into every nested Composite.
     */
    private static List<String> labels(Composite parent) {
        List<String> texts = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            if (c instanceof Label) {
                texts.add(((Label) c).getText());
            } else if (c instanceof Composite) {
                texts.addAll(labels((Composite) c));
            }
        }
        return texts;
    }
}
