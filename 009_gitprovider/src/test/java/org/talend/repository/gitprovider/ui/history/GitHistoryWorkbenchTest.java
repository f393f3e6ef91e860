/*
 * Starts the workbench once for the class, logs on, and creates a job that is committed twice:
 * first empty, then with one tJava node. Every test therefore looks for those two commit messages.
 * Widgets are only touched inside Launcher.inWorkbench. Tables that fill in later are polled every
 * 200 ms, up to 100 times, through showsBothCommits and showHistoryOf. The job is shared by all
 * tests. Any test that points the job's history tab at another item sets it back to the job
 * afterwards.
 */
package org.talend.repository.gitprovider.ui.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.core.ui.MultiPageTalendEditor;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.core.ui.views.jobsettings.JobSettingsView;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.GitUiHost;
import org.talend.repository.gitprovider.core.IGITHistoryService;
import org.talend.repository.gitprovider.ui.GitUiServices;

import host.Launcher;

/**
 * The git histories in the workbench window: the Git History view lists a job's commits, the job's own history tab
 * (the job settings view beside its editor) lists them too, and checking an older commit out gives the job back as
 * it was.
 */
@Tag("workbench")
class GitHistoryWorkbenchTest {

    /**
     * Set once in start and read by every test; its process loses its node again when an older
     * commit is checked out.
     */
    private static ProcessItem job;

    @BeforeAll
    static void start() throws Exception {
        Launcher.startWorkbench();
        GitUiHost.logonWithUi(null);
        GitUiHost.settle();
        job = Launcher.inWorkbench(() -> GitUiHost.createJob("history_job")); //$NON-NLS-1$
        commit("history_job created"); //$NON-NLS-1$
        // Builds a tJava node whose UNIQUE_NAME is tJava_1 and adds it to the job's process in
        // memory. The work unit below saves the job, so the second commit contains the node.
        NodeType node = TalendFileFactory.eINSTANCE.createNodeType();
        node.setComponentName("tJava"); //$NON-NLS-1$
        ElementParameterType name = TalendFileFactory.eINSTANCE.createElementParameterType();
        name.setName("UNIQUE_NAME"); //$NON-NLS-1$
        name.setField("TEXT"); //$NON-NLS-1$
        name.setValue("tJava_1"); //$NON-NLS-1$
        node.getElementParameter().add(name);
        job.getProcess().getNode().add(node);
        Launcher.inWorkbench(() -> {
            ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Save history_job") { //$NON-NLS-1$

                @Override
                protected void run() throws PersistenceException {
                    ProxyRepositoryFactory.getInstance().save(job);
                }
            });
            return null;
        });
        commit("history_job with tJava_1"); //$NON-NLS-1$
    }

    private static void commit(String message) throws Exception {
        // Stages the whole work tree of the current project with the pattern "." and commits it
        // under the given message.
        Git git = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject()).getGit();
        git.add().addFilepattern(".").call(); //$NON-NLS-1$
        git.commit().setMessage(message).call();
    }

    @Test
    void historyViewListsTheCommitsOfTheJob() throws Exception {
        // Views > Git History
        Launcher.inWorkbench(() -> page().showView(GitHistoryView.ID));
        // The history view keeps its content in the composite field; the first table inside it is
        // the one polled.
        assertTrue(showsBothCommits(() -> table(((GitHistoryView) page().findView(GitHistoryView.ID)).composite)));
    }

    @Test
    void jobHistoryTabListsItsCommitsAndRestoresAnOlderOne() throws Exception {
        // Opening the job's editor brings up the job settings view. The callable answers null
        // until that view's selected tab is Git History, so the polling waits for the tab.
        IEditorPart editor = Launcher.inWorkbench(() -> page().openEditor(new ProcessEditorInput(job, true), MultiPageTalendEditor.ID));
        assertTrue(showsBothCommits(() -> {
            CTabItem tab = ((JobSettingsView) page().findView(JobSettingsView.ID)).getTabFolder().getSelection();
            return "Git History".equals(tab.getText()) ? table((Composite) tab.getControl()) : null; //$NON-NLS-1$
        }));
        Launcher.inWorkbench(() -> {
            // Checking out the first commit changes the editor to the job without its node, which
            // leaves the editor dirty. After the save, the last stored version has 0 nodes.
            checkOut(table(historyTab()), "history_job created"); //$NON-NLS-1$
            assertTrue(editor.isDirty());
            editor.doSave(null);
            return null;
        });
        ProcessItem saved = (ProcessItem) ProxyRepositoryFactory.getInstance().getLastVersion(job.getProperty().getId())
                .getProperty().getItem();
        assertEquals(0, saved.getProcess().getNode().size());
    }

    @Test
    void jobHistoryTabSetToAnotherJobListsTheCommitsOfThatJob() throws Exception {
        // The other job gets a single commit, so its history must list exactly that one message.
        ProcessItem other = Launcher.inWorkbench(() -> GitUiHost.createJob("other_job")); //$NON-NLS-1$
        commit("other_job created"); //$NON-NLS-1$
        Launcher.inWorkbench(() -> page().openEditor(new ProcessEditorInput(job, true), MultiPageTalendEditor.ID));
        assertTrue(showsBothCommits(() -> table(historyTab())));
        // showHistoryOf answers the rows once they equal the expected list, or the last rows read
        // after its retries.
        assertEquals(List.of("other_job created"), showHistoryOf(other, List.of("other_job created"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void otherItemCheckedOutReachesTheHistoryServiceWithItsFilesInPlace() throws Exception {
        // A bare context item with a fresh id, version 0.1 and an item state, created at the
        // repository root (Path.EMPTY).
        ContextItem context = PropertiesFactory.eINSTANCE.createContextItem();
        context.setProperty(PropertiesFactory.eINSTANCE.createProperty());
        context.getProperty().setId(ProxyRepositoryFactory.getInstance().getNextId());
        context.getProperty().setLabel("history_context"); //$NON-NLS-1$
        context.getProperty().setVersion("0.1"); //$NON-NLS-1$
        context.setState(PropertiesFactory.eINSTANCE.createItemState());
        Launcher.inWorkbench(() -> {
            ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(new RepositoryWorkUnit<Object>("Create history_context") { //$NON-NLS-1$

                @Override
                protected void run() throws PersistenceException {
                    ProxyRepositoryFactory.getInstance().create(context, Path.EMPTY);
                }
            });
            return null;
        });
        commit("history_context created"); //$NON-NLS-1$
        // the service that restores items other than jobs finds the files of the commit in the temp folder
        List<Boolean> inPlace = new ArrayList<>();
        // The history service is replaced by a lambda that records, per call, whether every
        // resource handed to it exists under the project's temp folder by its name. An empty
        // resource list counts as false.
        GlobalServiceRegister.getDefault().registerService(IGITHistoryService.class,
                (IGITHistoryService) (object, resources, commit, done) -> inPlace.add(!resources.isEmpty() && resources.stream()
                        .allMatch(r -> new File(r.getProject().getLocation().toFile(), "temp/" + r.getName()).exists()))); //$NON-NLS-1$
        try {
            Launcher.inWorkbench(() -> page().openEditor(new ProcessEditorInput(job, true), MultiPageTalendEditor.ID));
            assertTrue(showsBothCommits(() -> table(historyTab())));
            showHistoryOf(context, List.of("history_context created")); //$NON-NLS-1$
            Launcher.inWorkbench(() -> {
                checkOut(table(historyTab()), "history_context created"); //$NON-NLS-1$
                return null;
            });
            // Exactly one call was made, and all of its files were in place.
            assertEquals(List.of(true), inPlace);
        } finally {
            // Unregisters the recording service and points the tab back at the job, so later tests
            // see the job's history.
            GlobalServiceRegister.getDefault().registerService(IGITHistoryService.class, null);
            Launcher.inWorkbench(() -> {
                ((ProcessGitHistoryComposite) historyTab())
                        .setRepositoryObject(ProxyRepositoryFactory.getInstance().getLastVersion(job.getProperty().getId()));
                return null;
            });
        }
    }

    /** Selects the row of that commit and runs Check Out from the table's menu, confirming the discard. */
    private static void checkOut(Table table, String row) {
        // The row is found by the commit message in column 1. The Selection event is sent by hand
        // because setSelection alone does not notify listeners.
        table.setSelection(rows(table).indexOf(row));
        table.notifyListeners(SWT.Selection, new Event());
        Menu menu = table.getMenu();
        // Show is sent so that listeners reacting to the menu's opening run before its items are
        // read.
        menu.notifyListeners(SWT.Show, new Event());
        // The watcher is armed before Check Out, which asks for confirmation before discarding
        // local changes.
        GitUiServices.answer("Discard Local Changes", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        for (MenuItem item : menu.getItems()) {
            if (item.getText().equals("Check Out")) { //$NON-NLS-1$
                item.notifyListeners(SWT.Selection, new Event());
                break;
            }
        }
    }

    /** Sets the job's history tab to that item and waits until it lists these commits; answers the rows listed. */
    private static List<String> showHistoryOf(Item item, List<String> commits) throws Exception {
        Launcher.inWorkbench(() -> {
            ((ProcessGitHistoryComposite) historyTab())
                    .setRepositoryObject(ProxyRepositoryFactory.getInstance().getLastVersion(item.getProperty().getId()));
            return null;
        });
        List<String> rows = List.of();
        // At most 100 rounds of 200 ms, about 20 seconds. If the rows never match, the last rows
        // read are answered anyway.
        for (int i = 0; i < 100 && !rows.equals(commits); i++) {
            Thread.sleep(200);
            rows = Launcher.inWorkbench(() -> rows(table(historyTab())));
        }
        return rows;
    }

    private static Composite historyTab() {
        // The control of the tab currently selected in the job settings view, taken as the job's
        // history tab.
        return (Composite) ((JobSettingsView) page().findView(JobSettingsView.ID)).getTabFolder().getSelection().getControl();
    }

    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** Waits until the table (once there) lists both commits of the job. */
    private static boolean showsBothCommits(Callable<Table> table) throws Exception {
        for (int i = 0; i < 100; i++) {
            // A null from the callable (the table is not there yet) counts as no rows, so the loop
            // keeps waiting.
            List<String> rows = Launcher.inWorkbench(() -> table.call() == null ? List.of() : rows(table.call()));
            if (rows.contains("history_job with tJava_1") && rows.contains("history_job created")) { //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            }
            Thread.sleep(200);
        }
        return false;
    }

    private static List<String> rows(Table table) {
        List<String> rows = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            // Column 1 holds the commit message, which the tests use to identify a commit.
            rows.add(item.getText(1));
        }
        return rows;
    }

    /**
     * Depth first: answers the first Table among the children, searching each nested composite
     * before moving to the next child; null when there is none.
     */
    private static Table table(Composite parent) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Table) {
                return (Table) c;
            } else if (c instanceof Composite && table((Composite) c) != null) {
                return table((Composite) c);
            }
        }
        return null;
    }
}
