package org.talend.repository.gitmerge.ui.commit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.talend.repository.gitmerge.ui.WorkbenchSteps.answer;
import static org.talend.repository.gitmerge.ui.WorkbenchSteps.find;
import static org.talend.repository.gitmerge.ui.WorkbenchSteps.waitFor;

import java.util.stream.Stream;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.ui.JobFamilies;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitmerge.ui.MergeFixture;
import org.talend.repository.gitmerge.ui.WorkbenchSteps;
import org.talend.repository.ui.views.IRepositoryView;

import host.Launcher;

/**
 * The manual commit of a git project in the workbench window: the Git Staging view lists a job saved since the last
 * commit, its Commit and Push shares it; Reset on the job in the repository tree drops the change.
 */
@Tag("workbench")
class StagingWorkbenchTest {

    private static final String JOB = "Job Designs/job1"; //$NON-NLS-1$

    @BeforeAll
    static void start() throws Exception {
        MergeFixture.startWorkbench();
    }

    @AfterEach
    void abortMerge() throws Exception {
        MergeFixture.abortMerge();
    }

    @Test
    void commitAndPushOfTheStagingViewSharesTheSavedJob() throws Exception {
        save("staged"); //$NON-NLS-1$
        assertNotNull(Launcher.inWorkbench(() -> menu(JOB, "Git", "Commit..."))); //$NON-NLS-1$ //$NON-NLS-2$
        Composite view = staging("job1"); //$NON-NLS-1$
        assertNotNull(view);
        answer("Commit and Push", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> {
            Text summary = (Text) find(view, Text.class, t -> "Summary (required)".equals(((Text) t).getMessage())); //$NON-NLS-1$
            summary.setText("Share job1"); //$NON-NLS-1$
            summary.notifyListeners(SWT.Modify, new Event());
            Button push = (Button) find(view, Button.class, b -> "Commit and Push".equals(((Button) b).getText())); //$NON-NLS-1$
            push.notifyListeners(SWT.Selection, new Event());
            return null;
        });
        try (Git remote = Git.open(MergeFixture.remote)) {
            assertNotNull(waitFor(() -> "Share job1".equals( //$NON-NLS-1$
                    remote.log().setMaxCount(1).call().iterator().next().getShortMessage()) ? Boolean.TRUE : null));
        }
    }

    @Test
    void resetOfTheRepositoryTreePutsTheSavedJobBack() throws Exception {
        String before = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        save("dropped"); //$NON-NLS-1$
        assertNotNull(staging("job1")); //$NON-NLS-1$
        answer("Discard Local Changes", "Discard Changes"); //$NON-NLS-1$ //$NON-NLS-2$
        // the entry shows once the tree's item is known changed (the staging view may still be reading it)
        assertNotNull(waitFor(() -> menu(JOB, "Reset"))); //$NON-NLS-1$
        assertNotNull(waitFor(() -> before.equals(MergeFixture.read(MergeFixture.JOB_PROPERTIES)) ? Boolean.TRUE : null));
    }

    /**
     * The control of the Git Staging view once it lists that item and reads no more (each reading of the view puts the
     * commit message back, as a user sees who types while it reads).
     */
    private static Composite staging(String item) throws Exception {
        return waitFor(() -> {
            if (Job.getJobManager().find(JobFamilies.STAGING_VIEW_RELOAD).length > 0 || Stream.of(Job.getJobManager()
                    .find(null)).anyMatch(job -> "Refreshing git status".equals(job.getName()))) { //$NON-NLS-1$
                return null;
            }
            TalendStagingView staging = (TalendStagingView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .findView(TalendStagingView.ID);
            Composite control = staging == null ? null : WorkbenchSteps.control(staging);
            return control != null && find(control, Table.class, t -> row((Table) t, item) != null) != null ? control : null;
        });
    }

    /**
     * Saves the job with that purpose, as its editor does (no commit: the project commits by hand); the job is read in
     * the work unit, which unloads what was read before.
     */
    private static void save(String purpose) throws Exception {
        Launcher.inWorkbench(() -> {
            String id = Launcher.findNode(JOB).getObject().getId();
            ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            factory.executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Save job1") { //$NON-NLS-1$

                @Override
                protected void run() throws PersistenceException {
                    Item item = factory.getLastVersion(id).getProperty().getItem();
                    item.getProperty().setPurpose(purpose);
                    factory.save(item);
                }
            });
            return null;
        });
    }

    /** Selects the node of that path in the repository view and runs the entry at that path of its menu; null without it. */
    private static Object menu(String node, String... entries) {
        IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
        view.refresh();
        view.getViewer().setSelection(new StructuredSelection(Launcher.findNode(node)), true);
        Menu menu = view.getViewer().getControl().getMenu();
        MenuItem item = null;
        for (String entry : entries) {
            menu.notifyListeners(SWT.Show, new Event());
            item = null;
            for (MenuItem m : menu.getItems()) {
                if (entry.equals(m.getText())) {
                    item = m;
                }
            }
            if (item == null) {
                return null;
            }
            menu = item.getMenu();
        }
        item.notifyListeners(SWT.Selection, new Event());
        return item;
    }

    private static TableItem row(Table table, String text) {
        for (TableItem row : table.getItems()) {
            if (row.getText().contains(text)) {
                return row;
            }
        }
        return null;
    }
}
