package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.ui.views.IRepositoryView;

import host.Launcher;

/** The node menu of the repository view in the workbench window carries the Git actions in the Git group. */
@Tag("workbench")
class GitMenuWorkbenchTest {

    @BeforeAll
    static void start() throws Exception {
        GitUiHost.logon();
        GitUiHost.createJob("menu_job"); //$NON-NLS-1$
        Launcher.startWorkbench();
    }

    @Test
    void nodeMenuCarriesTheGitActionsInTheGitGroup() throws Exception {
        Launcher.inWorkbench(() -> {
            IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
            view.refresh();
            view.getViewer().setSelection(new StructuredSelection(Launcher.findNode("Job Designs/menu_job")), true); //$NON-NLS-1$
            Menu menu = view.getViewer().getControl().getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            MenuItem git = item(menu, "Git"); //$NON-NLS-1$
            assertNotNull(git);
            git.getMenu().notifyListeners(SWT.Show, new Event());
            assertNotNull(item(git.getMenu(), "Copy to branch")); //$NON-NLS-1$
            assertNull(item(menu, "Copy to branch")); //$NON-NLS-1$
            return null;
        });
    }

    private static MenuItem item(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        return null;
    }
}
