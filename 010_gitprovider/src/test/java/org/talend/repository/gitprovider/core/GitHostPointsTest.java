/*
 * Drives the git part through the host's extension points on the shared GitFixture: a logon runs
 * its login task, the project git settings get their default from its preference initializer, and
 * the project-settings and preferences dialogs show its pages. Each dialog is opened without
 * blocking and closed by firing Selection on its default button, so every test runs straight
 * through on the display thread. The second and fourth tests put the state they change back in
 * finally blocks, because the fixture and the static singletons stay alive from one test to the
 * next.
 */
package org.talend.repository.gitprovider.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.services.IGITProviderService;
import org.talend.core.ui.CoreUIPlugin;
import org.talend.repository.gitprovider.settings.GitPreferencePage;
import org.talend.repository.gitprovider.settings.GitProjectSettingPage;
import org.talend.repository.gitprovider.settings.GitProjectSettingsManager;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.ui.login.LoginHelper;

import host.HostWindow;

/**
 * The git part on the host's login-task, project-settings and preference-initializer points, as the host's logon,
 * settings dialog and project settings reach it.
 */
public class GitHostPointsTest {

    /**
     * The EGit auto-share flag is set to true first, so reading false after the logon, with true
     * as the fallback, can only come from the login task having written it.
     */
    @Test
    void logonRunsTheLoginTaskThatStopsEGitSharingProjects() throws Exception {
        GitFixture.start();
        IEclipsePreferences egit = InstanceScope.INSTANCE.getNode("org.eclipse.egit.core"); //$NON-NLS-1$
        egit.putBoolean("core_autoShareProjects", true); //$NON-NLS-1$
        GitFixture.logon();
        assertFalse(egit.getBoolean("core_autoShareProjects", true)); //$NON-NLS-1$
    }

    @Test
    void projectGitSettingsTakeTheServersManualCommitDefaultFromTheRegisteredInitializer() throws Exception {
        // logon also starts the fixture and logs off any project already open before it logs on
        // again.
        GitFixture.logon();
        ConnectionBean before = LoginHelper.getInstance().getCurrentSelectedConnBean();
        ConnectionBean remote = new ConnectionBean();
        remote.setRepositoryId(LoginHelper.REMOTE_REPOSITORY_ID);
        // The property makes the fixture's NoNavigator report legacy mode, and the bean with the
        // remote repository id makes the selected connection a remote one.
        System.setProperty("studio.git.mode.remote", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        LoginHelper.getInstance().setCurrentSelectedConnBean(remote);
        try {
            GitProjectSettingsManager settings = GitProjectSettingsManager.instance();
            // the server lets the project commit by hand; its default, auto commit, is what the provider answers
            assertTrue(settings.canUseManualCommitMode());
            assertFalse(IGITProviderService.get().isManualCommitMode());
            // and that answer is the default the initializer set in the project's git settings, not a missing value
            Method store = GitProjectSettingsManager.class.getDeclaredMethod("getPreferenceStore"); //$NON-NLS-1$
            store.setAccessible(true);
            assertTrue(((IPreferenceStore) store.invoke(settings)).isDefault(GitProjectSettingsManager.PREF_USE_MANUAL_COMMIT_MODE));
        } finally {
            // Restored whatever the assertions do, since the login helper and the system
            // properties are shared with later tests.
            LoginHelper.getInstance().setCurrentSelectedConnBean(before);
            System.clearProperty("studio.git.mode.remote"); //$NON-NLS-1$
        }
    }

    @Test
    void projectSettingsDialogShowsTheGitPageAndOkClosesIt() throws Exception {
        // Only the fixture's start runs here; no new logon is made.
        GitFixture.start();
        Shell parent = new Shell(Display.getDefault());
        PreferenceDialog dialog = HostWindow.preferenceDialog(parent, HostWindow.PROJECT_SETTINGS_POINT, "Project Settings"); //$NON-NLS-1$
        // Without blocking, open returns at once and the test can work the dialog on the same
        // thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        IPreferenceNode node = dialog.getPreferenceManager().find("org.talend.repository.gitprovider.settings.GitProjectSettingPage"); //$NON-NLS-1$
        assertTrue(node.getPage() instanceof GitProjectSettingPage);
        assertEquals("Git", node.getLabelText()); //$NON-NLS-1$
        assertTrue(node.getPage().getControl() != null && !node.getPage().getControl().isDisposed());
        // Firing Selection on the default button runs its OK handling, which closes the dialog, so
        // afterwards the shell is null.
        dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
        assertEquals(Window.OK, dialog.getReturnCode());
        assertTrue(dialog.getShell() == null);
        parent.dispose();
    }

    @Test
    void preferencePageSwitchesTheGitStorageMode() throws Exception {
        GitFixture.start();
        String page = "org.talend.repository.gitprovider.settings.GitPreferencePage"; //$NON-NLS-1$
        // Recorded so the check box can be expected to show it and the preference can be restored
        // at the end.
        boolean before = GITUtil.isStandardMode();
        Shell parent = new Shell(Display.getDefault());
        try {
            PreferenceDialog dialog = HostWindow.preferenceDialog(parent, "org.eclipse.ui.preferencePages", "Preferences"); //$NON-NLS-1$ //$NON-NLS-2$
            dialog.setSelectedNode(page);
            dialog.setBlockOnOpen(false);
            dialog.open();
            assertTrue(dialog.getPreferenceManager().find(page).getPage() instanceof GitPreferencePage);
            Button mode = checkBox(dialog.getShell(), "Use the standard git mode"); //$NON-NLS-1$
            assertEquals(before, mode.getSelection());
            // setSelection alone sends no event, so a Selection event is fired next to let the
            // page see the change.
            mode.setSelection(!before);
            mode.notifyListeners(SWT.Selection, new Event());
            dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
            assertEquals(Window.OK, dialog.getReturnCode());
            assertEquals(!before, GITUtil.isStandardMode());
            // then the page asks the workbench to restart, which the host stand-in has not
            try {
                // readAndDispatch returns false once nothing is left to dispatch, so this loop
                // runs every queued runnable, the restart among them.
                while (Display.getDefault().readAndDispatch()) {
                    // the queued restart
                }
            } catch (SWTException noWorkbench) {
                // Only an SWTException caused by an IllegalStateException is accepted as the
                // missing workbench; any other failure fails the test.
                assertTrue(noWorkbench.getCause() instanceof IllegalStateException, noWorkbench.toString());
            }
        } finally {
            // The dialog saved the opposite mode, so the old value is written back for later
            // tests.
            CoreUIPlugin.getDefault().getPreferenceStore().putValue("git.mode.standard", String.valueOf(before)); //$NON-NLS-1$
            parent.dispose();
        }
    }

    /**
     * Depth-first search of the widget tree for the first check box whose text equals label; null
     * when none matches.
     */
    private static Button checkBox(Control control, String label) {
        // SWT.CHECK is a style bit, so a push or radio button with the same text is skipped.
        if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0 && label.equals(((Button) control).getText())) {
            return (Button) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Button found = checkBox(child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
