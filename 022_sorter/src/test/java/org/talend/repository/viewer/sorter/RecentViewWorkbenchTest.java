/*
 * Checks the host's Recent view inside a running workbench. The project Recent is logged on in a
 * JUnit temporary folder and the workbench is started. Within the workbench thread, a workspace
 * file is cached with a date one year back, and two sample jobs are opened one after the other.
 * The Recent view is then opened from the Views menu, its tree is expanded and its rows are read,
 * with child rows indented by two spaces. The expected result is the Recent category with the job
 * opened later first, followed by last year's category holding the file.
 */
package org.talend.repository.viewer.sorter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.RecentResourceNode;
import org.talend.core.ui.IJobProviderService;
import org.talend.repository.navigator.RecentRepoViewCommonNavigator;
import org.talend.repository.viewer.content.RecentResourceNodeCache;

import host.Launcher;

/** The host's Recent view, opened from the Views menu of the workbench window, sorted by the part's sorter. */
@Tag("workbench")
class RecentViewWorkbenchTest {

    @TempDir
    static Path workspace;

    @BeforeAll
    static void start() throws Exception {
        Launcher.logon(workspace.toFile(), "Recent", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.startWorkbench();
    }

    @Test
    void theRecentViewShowsTodayFirstThenEarlierYearsAndTheNewestOpenedItemFirst() throws Exception {
        List<String> shown = Launcher.inWorkbench(() -> {
            // a file opened in an earlier year, then the two sample jobs opened in the job editor, one after the other
            IFile older = ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path("/RECENT/old.txt")); //$NON-NLS-1$
            // The date is the start of today, one year earlier, in the system zone, as epoch
            // milliseconds. For a current year N this puts the file under the category N-1.
            RecentResourceNodeCache.getInstance().put(new RecentResourceNode(older,
                    LocalDate.now().minusYears(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            IJobProviderService.get().openJobItem(item("Job Designs/sample_job")); //$NON-NLS-1$
            // The pause keeps the two opens from falling in the same millisecond, so that newest
            // first gives one definite order.
            Thread.sleep(20);
            IJobProviderService.get().openJobItem(item("Job Designs/samples/sample_job_in_folder")); //$NON-NLS-1$

            for (MenuItem menu : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems()) {
                if ("&Views".equals(menu.getText())) { //$NON-NLS-1$
                    // A Show event is sent to the Views menu before its entries are searched, so
                    // that listeners which fill the menu when it is shown get to run.
                    menu.getMenu().notifyListeners(SWT.Show, new Event());
                    for (MenuItem entry : menu.getMenu().getItems()) {
                        if ("Recent".equals(entry.getText())) { //$NON-NLS-1$
                            entry.notifyListeners(SWT.Selection, new Event());
                        }
                    }
                }
            }
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            TreeViewer viewer = ((RecentRepoViewCommonNavigator) page.findView(RecentRepoViewCommonNavigator.VIEW_ID)).getCommonViewer();
            // Expanding everything makes the child TreeItems exist before they are read.
            viewer.expandAll();
            List<String> rows = new ArrayList<>();
            for (TreeItem category : viewer.getTree().getItems()) {
                rows.add(category.getText());
                for (TreeItem file : category.getItems()) {
                    rows.add("  " + file.getText()); //$NON-NLS-1$
                }
            }
            return rows;
        });
        // The job opened later comes first under Recent. The year category is the current year
        // minus one, and it holds the file shown as old.
        assertEquals(List.of("Recent", "  sample_job_in_folder_0.1", "  sample_job_0.1", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                String.valueOf(LocalDate.now().getYear() - 1), "  old"), shown); //$NON-NLS-1$
    }

    /**
     * Finds the repository node at the given path and follows object, then property, then item,
     * casting the item to ProcessItem for openJobItem.
     */
    private static ProcessItem item(String path) {
        return (ProcessItem) Launcher.findNode(path).getObject().getProperty().getItem();
    }
}
