package org.talend.repository.gitmerge.ui.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talend.repository.gitmerge.ui.WorkbenchSteps.answer;
import static org.talend.repository.gitmerge.ui.WorkbenchSteps.control;
import static org.talend.repository.gitmerge.ui.WorkbenchSteps.find;
import static org.talend.repository.gitmerge.ui.WorkbenchSteps.item;
import static org.talend.repository.gitmerge.ui.WorkbenchSteps.waitFor;

import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.IProcessCompareUiService;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.core.ui.MultiPageTalendEditor;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.gitmerge.ui.MergeFixture;
import org.talend.repository.gitmerge.ui.WorkbenchSteps;
import org.talend.repository.gitmerge.ui.actions.ContinueMergeAction;
import org.talend.repository.gitmerge.ui.edit.actions.toolbar.AcceptRemoteToolBarAction;
import org.talend.repository.gitmerge.ui.edit.contentview.tree.PropertiesCompareContentViewer;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.services.ProcessCompareUiService;
import org.talend.repository.gitmerge.ui.views.GitConflictsTreeView;

import host.Launcher;

/**
 * The job compare editor in the workbench window: opened on a job of the Git Conflicts view of a pull, where the
 * remote side is accepted and saved; opened in the Changes tab of the job's editor.
 */
@Tag("workbench")
class CompareEditorWorkbenchTest {

    private static final String JOB_ITEM = "DEMO/process/job1_0.1.item"; //$NON-NLS-1$

    @BeforeAll
    static void start() throws Exception {
        MergeFixture.startWorkbench();
    }

    @AfterEach
    void abortMerge() throws Exception {
        MergeFixture.abortMerge();
    }

    @Test
    void doubleClickOnAJobOfTheConflictsViewOpensTheJobCompareEditor() throws Exception {
        String base = MergeFixture.read(JOB_ITEM);
        String properties = MergeFixture.read(MergeFixture.JOB_PROPERTIES);
        // the job saved on both sides: its context value changed, and its purpose
        MergeFixture.diverge(
                Map.of(JOB_ITEM, withDir(base, "/data"), MergeFixture.JOB_PROPERTIES, purpose(properties, "local")), //$NON-NLS-1$ //$NON-NLS-2$
                Map.of(JOB_ITEM, withDir(base, "/remote"), MergeFixture.JOB_PROPERTIES, purpose(properties, "remote"))); //$NON-NLS-1$ //$NON-NLS-2$
        WorkbenchSteps.pull();
        TreeItem job = waitFor(() -> {
            Tree tree = conflicts() == null ? null : (Tree) find(control(conflicts()), Tree.class, c -> true);
            return tree == null ? null : item(tree.getItems(), "job1 0.1"); //$NON-NLS-1$
        });
        assertNotNull(job);
        IEditorPart editor = Launcher.inWorkbench(() -> {
            job.getParent().setSelection(job);
            job.getParent().notifyListeners(SWT.DefaultSelection, new Event());
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        });
        assertTrue(editor.getEditorInput() instanceof GitCompareEditorInput);
        GitCompareEditorInput input = (GitCompareEditorInput) editor.getEditorInput();
        Tree structure = Launcher.inWorkbench(() -> (Tree) find(control(editor), Tree.class, c -> true));
        // the parameters, then the contexts: the content pane shows the properties trees
        for (String node : new String[] { "Parameters", "Contexts" }) { //$NON-NLS-1$ //$NON-NLS-2$
            Launcher.inWorkbench(() -> select(structure, node));
            assertNotNull(waitFor(() -> input.contentInputPane.getViewer() instanceof PropertiesCompareContentViewer ? Boolean.TRUE : null));
        }
        // Accept Remote on the contexts, then Save: the job keeps the remote value, in one process
        Launcher.inWorkbench(() -> {
            WorkbenchSteps.press(control(editor), AcceptRemoteToolBarAction.class::isInstance);
            editor.doSave(new NullProgressMonitor());
            return null;
        });
        String saved = MergeFixture.read(JOB_ITEM);
        assertTrue(saved.contains("value=\"/remote\""), saved); //$NON-NLS-1$
        assertEquals(1, saved.split("<talendfile:ProcessType", -1).length - 1, saved); //$NON-NLS-1$
        // closing the editor asks to mark the job resolved; then Continue Merge commits the merge
        answer("Mark as resolved", "Yes"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> editor.getSite().getPage().closeEditor(editor, false));
        assertNotNull(waitFor(() -> input.getConflictUIItem().isConflictResolved() ? Boolean.TRUE : null));
        answer("Continue Merge", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Commit changes", "Finish"); //$NON-NLS-1$ //$NON-NLS-2$
        answer("Pull And Merge Branch", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        Launcher.inWorkbench(() -> WorkbenchSteps.press(WorkbenchSteps.toolBar(conflicts()), ContinueMergeAction.class::isInstance));
        assertNotNull(waitFor(MergeFixture::mergeCommitted));
        assertEquals(saved, MergeFixture.read(JOB_ITEM));
    }

    /** The designer's Changes tab (as the designer opens it on a version of the job's history) shows the job compare. */
    @Test
    void changesTabOfTheJobEditorComparesTheJobWithAnotherVersion() throws Exception {
        MultiPageTalendEditor editor = Launcher.inWorkbench(() -> {
            ProcessItem item = (ProcessItem) ProxyRepositoryFactory.getInstance()
                    .getLastVersion(Launcher.findNode("Job Designs/job1").getObject().getId()).getProperty().getItem(); //$NON-NLS-1$
            if (item.getProcess().getContext().isEmpty()) {
                // a job has its default context group, as the host makes it
                ContextType group = TalendFileFactory.eINSTANCE.createContextType();
                group.setName("Default"); //$NON-NLS-1$
                item.getProcess().getContext().add(group);
                item.getProcess().setDefaultContext("Default"); //$NON-NLS-1$
            }
            MultiPageTalendEditor opened = (MultiPageTalendEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage().openEditor(new ProcessEditorInput(item, true), MultiPageTalendEditor.ID);
            // the version: a context parameter more
            ProcessType version = EcoreUtil.copy(item.getProcess());
            ContextParameterType dir = TalendFileFactory.eINSTANCE.createContextParameterType();
            dir.setName("history_dir"); //$NON-NLS-1$
            dir.setType("id_String"); //$NON-NLS-1$
            dir.setValue("/history"); //$NON-NLS-1$
            version.getContext().get(0).getContextParameter().add(dir);
            try {
                GlobalServiceRegister.getDefault().getService(IProcessCompareUiService.class)
                        .openProcessCompare(item.getProperty().getId(), version, true);
            } catch (Throwable e) {
                throw new AssertionError(e);
            }
            return opened;
        });
        GitCompareEditorInput input = Launcher.inWorkbench(
                () -> (GitCompareEditorInput) editor.getPage(ProcessCompareUiService.class.getSimpleName()).getEditorInput());
        assertEquals("Before modification", input.getCompareConfiguration().getRightLabel(null)); //$NON-NLS-1$
        assertNotNull(JobVersions.find((JobDiff) input.getCompareResult(), CompareType.JOB_DESIGN_UNIT, CompareType.PARAMS_STEP,
                CompareType.CONTEXTS));
        Launcher.inWorkbench(() -> editor.getSite().getPage().closeEditor(editor, false));
    }

    /** The job's item with its context group Default holding dir. */
    private static String withDir(String item, String dir) {
        return item.replaceFirst("<talendfile:ProcessType ", "<talendfile:ProcessType defaultContext=\"Default\" ") //$NON-NLS-1$ //$NON-NLS-2$
                .replaceFirst("  <parameters", "  <context name=\"Default\"><contextParameter name=\"dir\" type=\"id_String\" value=\"" //$NON-NLS-1$ //$NON-NLS-2$
                        + dir + "\"/></context>\n  <parameters"); //$NON-NLS-1$
    }

    private static String purpose(String properties, String purpose) {
        return properties.replaceAll("purpose=\"[^\"]*\"", "purpose=\"" + purpose + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static GitConflictsTreeView conflicts() {
        return (GitConflictsTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .findView(GitConflictsTreeView.ID);
    }

    /** Selects the item of that label in the tree, as a click does. */
    private static Object select(Tree tree, String label) {
        TreeItem item = item(tree.getItems(), label);
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Selection, event);
        return item;
    }
}
