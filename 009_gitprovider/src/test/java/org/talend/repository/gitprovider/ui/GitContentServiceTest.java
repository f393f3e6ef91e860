/*
 * Drives the legacy branch combo in a plain SWT shell. With the remote-mode property set, the test
 * logs on, makes and pushes a dev branch, and lets the registered content service build and
 * configure the combo. It then attaches the menu and checks the action and branch texts it holds.
 * The menu manager is read from the service's private existingMenuMgr field by reflection, so the
 * test depends on that field's name. The property is cleared and the shell disposed in the finally
 * block whether the assertions pass or fail.
 */
package org.talend.repository.gitprovider.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.core.repository.services.IGitContentService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.gitprovider.ui.action.DropDownMenuCreateAction;

/**
 * The legacy branch combo of the repository view (system property studio.git.mode.remote): its text and the menu
 * its click opens.
 */
public class GitContentServiceTest {

    @AfterEach
    void settle() throws Exception {
        GitUiHost.settle();
    }

    @Test
    void legacyMenuListsTheActionsAndEachBranchWithItsEntries() throws Exception {
        // System properties are JVM-wide, which is why the finally block clears this one again.
        System.setProperty("studio.git.mode.remote", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        Shell shell = new Shell();
        try {
            GitUiHost.logon();
            GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
            // a branch made as the New branch action makes it (the menu lists the branches made in the studio)
            if (handler.getRepository().exactRef("refs/heads/dev") == null) { //$NON-NLS-1$
                // The branch is created only when refs/heads/dev is absent, so a rerun on a
                // repository that already has dev does not try to create it twice.
                handler.createNewBranch("master", "dev", false); //$NON-NLS-1$ //$NON-NLS-2$
            }
            handler.saveBranchNameIntoPreference(ProjectManager.getInstance().getCurrentProject(), "dev", true); //$NON-NLS-1$
            // Pushing dev to the server is what makes origin/dev appear in the menu, which is
            // checked near the end.
            handler.getGit().push().setRefSpecs(new RefSpec("refs/heads/dev:refs/heads/dev")).call(); //$NON-NLS-1$
            IGitContentService service = GitUiServices.registered(IGitContentService.class);
            shell.setLayout(new GridLayout());
            service.createDropdownCombo(shell);
            ((GitContentService) service).configureCombo("master"); //$NON-NLS-1$
            // The shell was empty before createDropdownCombo, so its first child is taken to be
            // the combo.
            Combo combo = (Combo) shell.getChildren()[0];
            assertEquals("master", combo.getText()); //$NON-NLS-1$
            shell.setSize(300, 100);
            shell.open();

            service.setMenu(combo);
            // Non-null only after setMenu has run; menu.getMenu() below relies on that.
            MenuManager menu = menuOf(service);
            // Only the items are inspected, so the popup is hidden at once.
            menu.getMenu().setVisible(false);
            List<String> texts = texts(menu.getItems());
            // containsAll rather than equals, because the same menu also holds the branch dropdown
            // entries.
            assertTrue(texts.containsAll(List.of("Push", "Pull And Merge Branch", "New Branch")), texts.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            DropDownMenuCreateAction dev = dropDown(menu, "dev"); //$NON-NLS-1$
            // a local branch other than the current one can be switched to or deleted
            assertEquals(List.of("Switch", "Delete Branch"), texts(dev.getEntries())); //$NON-NLS-1$ //$NON-NLS-2$
            // a remote branch can be checked out as a local branch; the one the project is on offers no switch
            assertTrue(texts(dropDown(menu, "origin/dev").getEntries()).contains("check out as local branch")); //$NON-NLS-1$ //$NON-NLS-2$
            // The current branch's entry carries the "(current)" suffix in its text, so the lookup
            // needs the full label.
            DropDownMenuCreateAction remote = dropDown(menu, "origin/master (current)"); //$NON-NLS-1$
            assertEquals(List.of("check out as local branch"), texts(remote.getEntries())); //$NON-NLS-1$
        } finally {
            shell.dispose();
            System.clearProperty("studio.git.mode.remote"); //$NON-NLS-1$
        }
    }

    /**
     * getDeclaredField searches only the runtime class itself, so an existingMenuMgr inherited
     * from a superclass would not be found and this throws NoSuchFieldException.
     */
    private static MenuManager menuOf(IGitContentService service) throws Exception {
        Field field = service.getClass().getDeclaredField("existingMenuMgr"); //$NON-NLS-1$
        field.setAccessible(true);
        return (MenuManager) field.get(service);
    }

    /**
     * Considers only top-level ActionContributionItems whose action is a DropDownMenuCreateAction
     * with exactly this text, and returns the first match. A miss fails the test with the list of
     * texts that were present.
     */
    private static DropDownMenuCreateAction dropDown(MenuManager menu, String text) {
        for (IContributionItem item : menu.getItems()) {
            if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof DropDownMenuCreateAction
                    && text.equals(((ActionContributionItem) item).getAction().getText())) {
                return (DropDownMenuCreateAction) ((ActionContributionItem) item).getAction();
            }
        }
        throw new AssertionError(text + " not in " + texts(menu.getItems())); //$NON-NLS-1$
    }

    /**
     * Accepts a mix of contribution items and bare actions. Separators and any other kind of item
     * are skipped, so the result can be shorter than the input.
     */
    private static List<String> texts(Object[] items) {
        List<String> texts = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof ActionContributionItem) {
                texts.add(((ActionContributionItem) item).getAction().getText());
            } else if (item instanceof IAction) {
                texts.add(((IAction) item).getText());
            }
        }
        return texts;
    }

    /**
     * Used for getEntries: the List<Object> is turned into an array and handled like menu items.
     */
    private static List<String> texts(List<Object> items) {
        return texts(items.toArray());
    }
}
