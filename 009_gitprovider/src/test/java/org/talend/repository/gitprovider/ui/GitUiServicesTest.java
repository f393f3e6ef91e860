/*
 * Drives the services that the UI part registers, as the git engine would reach them. Each test
 * fetches a service from the services point with GitUiServices.registered, arms a display-timer
 * watcher (onShell or answer) for the dialog the call will open, then makes the call and checks
 * what it answers. The watcher is armed before the call because a modal call returns only once its
 * dialog is closed. Most tests log on through GitUiHost first, so that a current project and its
 * git handler exist.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitRepositoryFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.gitprovider.core.IGITUIContentService;

/**
 * The questions and reports the git engine asks of the UI part, through the services it registers: the commit
 * wizard, the commit-or-reset prompt, the credentials dialog, the report of a refused push and the choice between
 * migrating a project and testing the new version on a branch.
 */
public class GitUiServicesTest {

    /**
     * Runs after every test, including failed ones, so the next test starts from the host's
     * settled state.
     */
    @AfterEach
    void settle() throws Exception {
        GitUiHost.settle();
    }

    @Test
    void commitWizardAnswersTheMessageTypedWithTheAutomaticLog() throws Exception {
        // The factory from the logon is passed on to the wizard, which takes it as an argument.
        GitRepositoryFactory factory = GitUiHost.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        IGITUIContentService service = GitUiServices.registered(IGITUIContentService.class);
        // The watcher types into the first editable text found in the dialog's control tree and
        // presses Finish. It must be armed before createCommitWizard, which does not return while
        // the dialog is open.
        GitUiServices.onShell("Commit changes", shell -> { //$NON-NLS-1$
            GitUiServices.editableText(shell).setText("Fix the mapping"); //$NON-NLS-1$
            GitUiServices.press(shell, "&Finish"); //$NON-NLS-1$
        });
        String message = service.createCommitWizard(handler, null, true, factory, "auto log", false, true, null, null); //$NON-NLS-1$ //$NON-NLS-2$
        // The answer joins the typed message and the automatic log with a line holding a dash, for
        // example "Fix the mapping" + "\n-\n" + "auto log".
        assertEquals("Fix the mapping\n-\nauto log", message); //$NON-NLS-1$

        // Second round: the same dialog is cancelled, and the wizard then answers null instead of
        // a message.
        GitUiServices.answer("Commit changes", "Cancel"); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(service.createCommitWizard(handler, null, true, factory, "auto log", false, true, null, null)); //$NON-NLS-1$
    }

    @Test
    void uncommittedChangesAreResetWhenTheUserChoosesReset() throws Exception {
        GitUiHost.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        // Appending to the project file in the work tree leaves it modified, so checkAndCommit
        // finds uncommitted changes to prompt about.
        File projectFile = new File(handler.getRepository().getWorkTree(), "DEMO/talend.project"); //$NON-NLS-1$
        Files.writeString(projectFile.toPath(), "<!-- changed -->", StandardOpenOption.APPEND); //$NON-NLS-1$
        IGITUIContentService service = GitUiServices.registered(IGITUIContentService.class);

        // The list is empty until the prompt opens; the watcher fills it with the prompt's texts
        // just before pressing Reset.
        List<String> prompt = GitUiServices.answer("Uncommitted changes", "Reset"); //$NON-NLS-1$ //$NON-NLS-2$
        // The call answers true after a reset. The prompt must have named the changed file, and
        // the file must no longer be modified, with the appended text gone from disk.
        assertTrue(service.checkAndCommit(handler, null, false));
        assertTrue(prompt.stream().anyMatch(t -> t.contains("DEMO/talend.project")), prompt.toString()); //$NON-NLS-1$
        assertFalse(handler.status().getModified().contains("DEMO/talend.project")); //$NON-NLS-1$
        assertFalse(Files.readString(projectFile.toPath()).contains("<!-- changed -->")); //$NON-NLS-1$
    }

    @Test
    void credentialsDialogAnswersTheUserAndThePassword() throws Exception {
        // No logon is needed, because the credentials dialog does not depend on a current project.
        IGitUIProviderService service = GitUiServices.registered(IGitUIProviderService.class);
        GitUiServices.onShell("Git login", shell -> { //$NON-NLS-1$
            // The user name goes into the first editable text in tree order. The password goes
            // into the first text with the PASSWORD style, found by passwordTexts.
            org.eclipse.swt.widgets.Text user = GitUiServices.editableText(shell);
            user.setText("bob"); //$NON-NLS-1$
            List<org.eclipse.swt.widgets.Text> texts = new java.util.ArrayList<>();
            passwordTexts(shell, texts);
            texts.get(0).setText("s3cret"); //$NON-NLS-1$
            GitUiServices.press(shell, "OK"); //$NON-NLS-1$
        });
        // A fresh shell serves as the dialog's parent. The location is an https git URI, so the
        // dialog opens and its two fields come back as a pair.
        String[] credentials = service.changeCredentials(new Shell(), new URIish("https://git.company.example/repo.git"), "", //$NON-NLS-1$ //$NON-NLS-2$
                false);
        assertArrayEquals(new String[] { "bob", "s3cret" }, credentials); //$NON-NLS-1$ //$NON-NLS-2$
        // a location that is no git URI is not asked about
        assertNull(service.changeCredentials(new Shell(), "not a uri", "", false)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void refusedPushIsReportedRefByRef() throws Exception {
        // The logon sets up the remote that both clones below are taken from.
        GitUiHost.logon();
        // a clone that is behind the remote: its push is refused as not a fast-forward
        File behind = new File(GitUiHost.root(), "behind-" + System.nanoTime()); //$NON-NLS-1$
        // Both clones start at the same remote head. The nanoTime suffix keeps their folders apart
        // from those of earlier runs.
        File ahead = new File(GitUiHost.root(), "ahead-" + System.nanoTime()); //$NON-NLS-1$
        PushResult refused;
        try (Git old = Git.cloneRepository().setURI(GitUiHost.remote().toURI().toString()).setDirectory(behind).call();
                Git other = Git.cloneRepository().setURI(GitUiHost.remote().toURI().toString()).setDirectory(ahead).call()) {
            // The second clone pushes first, which moves the remote head. The first clone then
            // commits on the old head, so its push can only be refused.
            other.commit().setAllowEmpty(true).setMessage("ahead").call(); //$NON-NLS-1$
            other.push().call();
            old.commit().setAllowEmpty(true).setMessage("behind").call(); //$NON-NLS-1$
            // The push goes to one remote, so its first result is the only one.
            refused = old.push().call().iterator().next();
        }
        // Checks the refusal at the JGit level first, so that a failure here is not taken for a
        // fault of the dialog.
        assertEquals(RemoteRefUpdate.Status.REJECTED_NONFASTFORWARD,
                refused.getRemoteUpdates().iterator().next().getStatus());
        IGitUIProviderService service = GitUiServices.registered(IGitUIProviderService.class);
        // The dialog is not answered from a timer here. The test polls for up to 3000 ms until a
        // shell titled Push Results exists.
        service.openPushFailedDialog(refused);
        assertTrue(GitUiHost.waitFor(() -> reportShell() != null, 3000));
        List<String> texts = new java.util.ArrayList<>();
        Shell report = reportShell();
        // collect reads labels, texts, buttons and every table cell, so both the status name and
        // the ref name must appear among the report's texts.
        GitUiServices.collect(report, texts);
        // Closed before the assertions, so that a failing assertion does not leave the report open
        // for later tests.
        report.close();
        assertTrue(texts.contains("REJECTED_NONFASTFORWARD"), texts.toString()); //$NON-NLS-1$
        assertTrue(texts.contains("refs/heads/master"), texts.toString()); //$NON-NLS-1$
        // The same result also counts as unsuccessful for the dialog's own check.
        assertFalse(PushResultDialog.isSuccessful(refused));
    }

    @Test
    void updateChoiceMigratesOrCancels() throws Exception {
        GitUiHost.logon();
        IGitUIProviderService service = GitUiServices.registered(IGitUIProviderService.class);
        // Choosing Migrate and finishing makes migrateOption answer false.
        GitUiServices.onShell("Migrate project", shell -> { //$NON-NLS-1$
            GitUiServices.select(shell, "Migrate"); //$NON-NLS-1$
            GitUiServices.press(shell, "&Finish"); //$NON-NLS-1$
        });
        assertFalse(service.migrateOption(new NullProgressMonitor(), "8.0.2", false)); //$NON-NLS-1$

        // Cancelling the same dialog makes migrateOption throw OperationCanceledException instead
        // of answering.
        GitUiServices.answer("Migrate project", "Cancel"); //$NON-NLS-1$ //$NON-NLS-2$
        assertThrows(OperationCanceledException.class, () -> service.migrateOption(new NullProgressMonitor(), "8.0.2", false)); //$NON-NLS-1$
    }

    @Test
    void logonOfAProjectFromAnOlderVersionAsksTheUpdateChoice() throws Exception {
        // A separate clone rewrites the shared project so that it looks as if an older program had
        // made it.
        File other = new File(GitUiHost.root(), "older-" + System.nanoTime()); //$NON-NLS-1$
        try (Git git = Git.cloneRepository().setURI(GitUiHost.remote().toURI().toString()).setDirectory(other).call()) {
            File project = new File(other, "DEMO/talend.project"); //$NON-NLS-1$
            // Removes every productVersion attribute before adding one, so the file ends up with
            // exactly one.
            String xml = Files.readString(project.toPath()).replaceAll(" productVersion=\"[^\"]*\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
            Files.writeString(project.toPath(), xml.replaceFirst("<TalendProperties:Project ", //$NON-NLS-1$
                    "<TalendProperties:Project productVersion=\"Data Integration-7.3.1\" ")); //$NON-NLS-1$
            // setAll stages the modified tracked file, and the push makes the change visible to
            // the next logon.
            git.commit().setAll(true).setMessage("made by 7.3.1").call(); //$NON-NLS-1$
            git.push().call();
        }
        // Armed before the logon, since the logon itself opens the dialog. A non-empty seen list
        // proves that the dialog was shown.
        List<String> seen = GitUiServices.onShell("Migrate project", shell -> { //$NON-NLS-1$
            GitUiServices.select(shell, "Migrate"); //$NON-NLS-1$
            GitUiServices.press(shell, "&Finish"); //$NON-NLS-1$
        });
        GitUiHost.logon();
        assertFalse(seen.isEmpty());
        // migrated: the logon goes on and the project takes the version of the program
        assertEquals("Data Integration-8.0.1", ProjectManager.getInstance().getCurrentProject().getEmfProject().getProductVersion()); //$NON-NLS-1$
    }

    @Test
    void testChoiceMakesTheTestingBranchAndTheRestartOnIt() throws Exception {
        GitUiHost.logon();
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        IGitUIProviderService service = GitUiServices.registered(IGitUIProviderService.class);
        GitUiServices.onShell("Migrate project", shell -> { //$NON-NLS-1$
            // The testing choice has a second page, so the watcher goes Next before Finish on the
            // same shell.
            GitUiServices.select(shell, "Test on a testing branch"); //$NON-NLS-1$
            GitUiServices.press(shell, "&Next >"); //$NON-NLS-1$
            GitUiServices.press(shell, "&Finish"); //$NON-NLS-1$
        });
        try {
            // With the testing choice, migrateOption answers true. The branch is named after the
            // current branch and the version, here master_8.0.3, and is listed both locally and as
            // a testing branch.
            assertTrue(service.migrateOption(new NullProgressMonitor(), "8.0.3", false)); //$NON-NLS-1$
            assertTrue(handler.getLocalBranchs().contains("master_8.0.3"), handler.getLocalBranchs().toString()); //$NON-NLS-1$
            assertTrue(handler.getTestingBranches().contains("master_8.0.3"), handler.getTestingBranches().toString()); //$NON-NLS-1$
            // the studio restarts on the testing branch, without the login dialog
            List<String> exitData = List.of(System.getProperty("eclipse.exitdata", "").split("\\R")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // The restart data is one argument per line, split on any line break (\R). The
            // argument following -branch must be branches/ plus the testing branch.
            assertTrue(exitData.contains("-branch") && exitData.contains("--disableLoginDialog"), exitData.toString()); //$NON-NLS-1$ //$NON-NLS-2$
            assertEquals("branches/master_8.0.3", exitData.get(exitData.indexOf("-branch") + 1)); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            // Cleared in all cases, so that no other test sees restart data left over from this
            // one.
            System.clearProperty("eclipse.exitdata"); //$NON-NLS-1$
        }
    }

    @Test
    void storageModeNoticeOnlyForTheMakersEditionOutsideTheStandardMode() throws Exception {
        GitUiHost.logon();
        IGitUIProviderService service = GitUiServices.registered(IGitUIProviderService.class);
        boolean standard = org.talend.core.services.IGITProviderService.get().isStandardMode();
        // In the standard mode the notice is not offered; outside it, it is.
        assertEquals(!standard, service.canShowSwitchGitModePopup());
        // With host.poweredByMaker set to false the notice is never offered. The property is
        // cleared afterwards so that later tests use the default.
        System.setProperty("host.poweredByMaker", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            assertFalse(service.canShowSwitchGitModePopup());
        } finally {
            System.clearProperty("host.poweredByMaker"); //$NON-NLS-1$
        }
    }

    /**
     * Answers the first live shell whose title starts with Push Results, or null when there is
     * none yet; the push test polls on this until the report appears.
     */
    private static Shell reportShell() {
        for (Shell shell : org.eclipse.swt.widgets.Display.getDefault().getShells()) {
            if (!shell.isDisposed() && shell.getText().startsWith("Push Results")) { //$NON-NLS-1$
                return shell;
            }
        }
        return null;
    }

    /**
     * Collects, depth first and in tree order, every Text with the PASSWORD style, so the first
     * element is the first password field.
     */
    private static void passwordTexts(org.eclipse.swt.widgets.Control control, List<org.eclipse.swt.widgets.Text> texts) {
        if (control instanceof org.eclipse.swt.widgets.Text
                && (((org.eclipse.swt.widgets.Text) control).getStyle() & org.eclipse.swt.SWT.PASSWORD) != 0) {
            texts.add((org.eclipse.swt.widgets.Text) control);
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (org.eclipse.swt.widgets.Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                passwordTexts(child, texts);
            }
        }
    }
}
