/*
 * Checks two parts of the repository view once the workbench is running, with a logged-on git
 * project that holds menu_job. The first test selects that job's node and fires the Show events
 * that fill the context menu and its Git submenu. It expects "Copy to branch" only inside the
 * submenu. The second test opens the commit wizard with Cancel queued as the answer, then checks
 * that the view's navigator content service still points at the view's own viewer. The UI steps of
 * both tests run through Launcher.inWorkbench.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitRepositoryFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.gitprovider.core.IGITUIContentService;
import org.talend.repository.ui.views.IRepositoryView;

import host.Launcher;

/**
 * The node menu of the repository view in the workbench window carries the Git actions in the Git group; the commit
 * wizard's selection page opens over the view and leaves it its providers.
 */
@Tag("workbench")
class GitMenuWorkbenchTest {

    /**
     * Kept from logon for the createCommitWizard call in the second test.
     */
    private static GitRepositoryFactory factory;

    @BeforeAll
    static void start() throws Exception {
        // Logon and the job's creation precede startWorkbench, so the job already exists when the
        // view is built.
        factory = GitUiHost.logon();
        GitUiHost.createJob("menu_job"); //$NON-NLS-1$
        Launcher.startWorkbench();
    }

    @Test
    void nodeMenuCarriesTheGitActionsInTheGitGroup() throws Exception {
        Launcher.inWorkbench(() -> {
            IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
            // The refresh precedes the selection, so the viewer holds a node for menu_job to
            // select.
            view.refresh();
            view.getViewer().setSelection(new StructuredSelection(Launcher.findNode("Job Designs/menu_job")), true); //$NON-NLS-1$
            Menu menu = view.getViewer().getControl().getMenu();
            // A JFace menu fills its items on SWT.Show; firing the event by hand fills them
            // without opening a popup.
            menu.notifyListeners(SWT.Show, new Event());
            MenuItem git = item(menu, "Git"); //$NON-NLS-1$
            assertNotNull(git);
            // The submenu fills separately, so it needs its own Show event before its items are
            // searched.
            git.getMenu().notifyListeners(SWT.Show, new Event());
            assertNotNull(item(git.getMenu(), "Copy to branch")); //$NON-NLS-1$
            // The action must not also appear at the top level of the menu.
            assertNull(item(menu, "Copy to branch")); //$NON-NLS-1$
            return null;
        });
    }

    @Test
    void commitWizardWithItsSelectionPageLeavesTheRepositoryViewItsProviders() throws Exception {
        assertTrue(Launcher.inWorkbench(() -> {
            CommonViewer viewer = (CommonViewer) RepositoryManagerHelper.findRepositoryView().getViewer();
            // Queued before the wizard opens, so the Commit changes dialog is closed through
            // Cancel without committing.
            GitUiServices.answer("Commit changes", "Cancel"); //$NON-NLS-1$ //$NON-NLS-2$
            GitUiServices.registered(IGITUIContentService.class).createCommitWizard(
                    GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject()), null, true, factory,
                    "auto log", true, false, null, null); //$NON-NLS-1$
            // the view's content stays bound to the view's own viewer
            return ((NavigatorContentService) viewer.getNavigatorContentService()).getViewer() == viewer;
        }));
    }

    /**
     * Searches only the direct items of this menu and returns the first whose text matches
     * exactly, or null.
     */
    private static MenuItem item(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        return null;
    }
}
