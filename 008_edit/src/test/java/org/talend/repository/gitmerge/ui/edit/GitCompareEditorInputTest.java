/*
 * Tests the job compare editor input from the conflict to its viewers. Each test logs the host on
 * once and builds a conflict of the two job versions from JobVersions. It gets the input from the
 * adviser registered for PROCESS and runs it before reading the title, the configuration and the
 * compare result. The first test opens the structure viewer and two content viewers on a shell,
 * which the after-each hook disposes. The other tests check that editability set by the caller
 * survives run, and that saving adds to the index only once the conflict is MERGED.
 */
package org.talend.repository.gitmerge.ui.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.ui.edit.contentview.graphical.DesignerCompareContentViewer;
import org.talend.repository.gitmerge.ui.edit.contentview.tree.PropertiesCompareContentViewer;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;
import org.talend.repository.gitmerge.ui.edit.structureview.GitCompareStructureViewer;
import org.talend.repository.gitmerge.ui.managers.CompareEditorAdvisersManager;

/**
 * The compare editor of a job conflict as the merge opens it: the adviser registered for jobs, the input it builds
 * and the viewers the input gives (the frame of the compare editor itself opens in the workbench:
 * CompareEditorWorkbenchTest).
 */
class GitCompareEditorInputTest {

    /**
     * Only the viewer test creates a shell, so it stays null in the other tests and close must
     * check for that.
     */
    private Shell shell;

    @BeforeAll
    static void logon() throws Exception {
        // JobVersions guards logon with its job id, so every test class in the run shares one
        // workspace and one job id.
        JobVersions.logon();
    }

    @AfterEach
    void close() {
        if (shell != null) {
            shell.dispose();
        }
    }

    /**
     * Both casts expect the manager's adviser for PROCESS to be a ProcessCompareEditorAdviser that
     * builds a GitCompareEditorInput; anything else fails here with a ClassCastException.
     */
    private GitCompareEditorInput open(JobVersions.JobConflictUIItem conflict) throws Exception {
        ProcessCompareEditorAdviser adviser = (ProcessCompareEditorAdviser) CompareEditorAdvisersManager.getInstance()
                .getAdviser(ERepositoryObjectType.PROCESS);
        GitCompareEditorInput input = (GitCompareEditorInput) adviser.getEditorInput(conflict);
        // The tests query the input only after this run; the monitor reports nowhere.
        input.run(new NullProgressMonitor());
        return input;
    }

    @Test
    void adviserOfJobsBuildsTheCompareInputOfTheConflictWithItsViewers() throws Exception {
        JobVersions.JobConflictUIItem conflict = JobVersions.conflict(JobVersions.local(), JobVersions.remote());
        GitCompareEditorInput input = open(conflict);
        // The title is the UI item's getEditorTitle: the display label "job1" followed by " <>
        // origin/main".
        assertEquals("job1 <> origin/main", input.getTitle());
        assertEquals("Local: job1_0.1", input.getCompareConfiguration().getLeftLabel(null));
        assertTrue(input.getCompareConfiguration().isLeftEditable());
        JobDiff root = (JobDiff) input.getCompareResult();

        // Viewers need a parent widget; the shell lives on the default display and is disposed
        // after the test.
        shell = new Shell(Display.getDefault());
        GitCompareStructureViewer tree = (GitCompareStructureViewer) input.findStructureViewer(null, root, shell);
        tree.setInput(root);
        assertEquals("Job Design", tree.getTree().getItem(0).getText());

        // The path goes down to the parameter rows of the first component node, and the right
        // viewer's first row shows the remote NB_ROWS of 20 in column 2.
        JobDiff params = JobVersions.find(root, CompareType.JOB_DESIGN_UNIT, CompareType.PARAMS_STEP, CompareType.COMPONENTS,
                CompareType.NODE, CompareType.PARAMETERS);
        Viewer properties = input.findContentViewer(null, params, shell);
        properties.setInput(params);
        assertEquals("NB_ROWS: 20",
                ((PropertiesCompareContentViewer) properties).getRightViewer().getTreeViewer().getTree().getItem(0).getText(2)
                        .trim());

        JobDiff design = JobVersions.find(root, CompareType.JOB_DESIGN_UNIT, CompareType.DESIGN_STEP);
        // The properties viewer is handed back as the old viewer, yet a design-step node must give
        // a designer viewer instead.
        Viewer designer = input.findContentViewer(properties, design, shell);
        designer.setInput(design);
        assertTrue(designer instanceof DesignerCompareContentViewer);
        // the remote-only component is outlined on the right
        assertEquals(1, ((DesignerCompareContentViewer) designer).getRightMergeViewer().getHighlighted().size());
        // An input opened afresh from the same conflict item must count as the same editor input.
        assertTrue(input.isSameEditorInput(open(conflict)));
    }

    @Test
    void aCompareThatIsNoConflictKeepsTheEditabilityItsCallerSets() throws Exception {
        org.talend.designer.core.ui.editor.ProcessEditorInput local = JobVersions.input(JobVersions.local());
        org.talend.designer.core.ui.editor.ProcessEditorInput remote = JobVersions.input(JobVersions.remote());
        // No conflict item is passed, so the test sets left editability itself, then checks that
        // run keeps it.
        GitCompareEditorInput input = new ProcessCompareEditorAdviser().createCompareEditorInput(null,
                JobVersions.configuration(local, remote), "LEFT1", "After modification", local, "RIGHT1", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "Before modification", remote); //$NON-NLS-1$
        input.getCompareConfiguration().setLeftEditable(true);
        input.run(new NullProgressMonitor());
        assertTrue(input.getCompareConfiguration().isLeftEditable());
        assertEquals(CompareType.JOB_DESIGN_UNIT, ((JobDiff) ((JobDiff) input.getCompareResult()).getChildren()[0]).getCompareType());
    }

    @Test
    void savingAResolvedConflictAddsItToTheIndex() throws Exception {
        JobVersions.JobConflictUIItem conflict = JobVersions.conflict(JobVersions.local(), JobVersions.remote());
        GitCompareEditorInput input = open(conflict);
        // The status is not yet MERGED at this point, so this save must leave indexAdded false;
        // only JobConflictUIItem.addIndex sets the flag.
        input.saveChanges(new NullProgressMonitor());
        assertFalse(conflict.indexAdded);
        // The status is set on the conflict item directly instead of through markAsResolved, which
        // would set the same status.
        conflict.getConflictItem().setConflictStatus(ConflictStatus.MERGED);
        input.saveChanges(new NullProgressMonitor());
        assertTrue(conflict.indexAdded);
    }
}
