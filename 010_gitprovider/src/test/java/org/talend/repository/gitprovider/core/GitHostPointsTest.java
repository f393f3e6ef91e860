package org.talend.repository.gitprovider.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.talend.repository.gitprovider.settings.GitProjectSettingPage;

import host.HostWindow;

/** The git part on the host's login-task and project-settings points, as the host's logon and settings dialog reach it. */
public class GitHostPointsTest {

    @Test
    void logonRunsTheLoginTaskThatStopsEGitSharingProjects() throws Exception {
        GitFixture.start();
        IEclipsePreferences egit = InstanceScope.INSTANCE.getNode("org.eclipse.egit.core"); //$NON-NLS-1$
        egit.putBoolean("core_autoShareProjects", true); //$NON-NLS-1$
        GitFixture.logon();
        assertFalse(egit.getBoolean("core_autoShareProjects", true)); //$NON-NLS-1$
    }

    @Test
    void projectSettingsDialogShowsTheGitPageAndOkClosesIt() throws Exception {
        GitFixture.start();
        Shell parent = new Shell(Display.getDefault());
        PreferenceDialog dialog = HostWindow.preferenceDialog(parent, HostWindow.PROJECT_SETTINGS_POINT, "Project Settings"); //$NON-NLS-1$
        dialog.setBlockOnOpen(false);
        dialog.open();
        IPreferenceNode node = dialog.getPreferenceManager().find("org.talend.repository.gitprovider.settings.GitProjectSettingPage"); //$NON-NLS-1$
        assertTrue(node.getPage() instanceof GitProjectSettingPage);
        assertEquals("Git", node.getLabelText()); //$NON-NLS-1$
        assertTrue(node.getPage().getControl() != null && !node.getPage().getControl().isDisposed());
        dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
        assertEquals(Window.OK, dialog.getReturnCode());
        assertTrue(dialog.getShell() == null);
        parent.dispose();
    }
}
