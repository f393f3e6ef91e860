/*
 * Tests the side-by-side properties trees. A compare of the two prepared jobs gives the schema
 * node of the log row component, and that node is fed to a PropertiesCompareContentViewer in a new
 * shell. The tests click a row's accept button or edit a cell through the cell modifier, then
 * check the local job's metadata and the tree texts. Every property change event of the viewer is
 * recorded so that a test can check the last dirty state. Each test gets a new shell, which is
 * disposed afterwards.
 */
package org.talend.repository.gitmerge.ui.edit.contentview.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.gitmerge.ui.edit.JobVersions;
import org.talend.repository.gitmerge.ui.edit.configuration.GitCompareConfiguration;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;
import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

/** The properties trees: a row's accept button, in-place editing of a column, the changes tell the editor it is dirty. */
class PropertiesCompareContentViewerTest {

    private Shell shell;

    private IProcess2 localJob;

    private JobDiff root;

    private PropertiesCompareContentViewer viewer;

    /**
     * New value of each property change event, in the order they came; a test reads the last one
     * as the current dirty state.
     */
    private final List<Object> dirtyStates = new ArrayList<Object>();

    @BeforeAll
    static void logon() throws Exception {
        JobVersions.logon();
    }

    @BeforeEach
    void open() throws Exception {
        ProcessEditorInput local = JobVersions.input(JobVersions.local());
        ProcessEditorInput remote = JobVersions.input(JobVersions.remote());
        localJob = local.getLoadedProcess();
        GitCompareConfiguration configuration = JobVersions.configuration(local, remote);
        root = JobVersions.compare(local, remote);
        // Set on the configuration after the compare has run and before the viewer is built from
        // it.
        configuration.setJobDesignAccepted(true);
        shell = new Shell(Display.getDefault());
        shell.setSize(800, 400);
        viewer = new PropertiesCompareContentViewer(shell, configuration);
        viewer.addPropertyChangeListener(event -> dirtyStates.add(event.getNewValue()));
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * The log row is read as the second component node (index 1) under the parameters step, and
     * its schema group is returned.
     */
    private JobDiff schemaOfLogRow() {
        JobDiff components = JobVersions.find(root, CompareType.JOB_DESIGN_UNIT, CompareType.PARAMS_STEP, CompareType.COMPONENTS);
        JobDiff logRow = (JobDiff) components.getChildren()[1];
        return JobVersions.find(logRow, CompareType.SCHEMA);
    }

    /**
     * Returns the first metadata table of the local graphical node with the given unique name, or
     * null when no node has that name.
     */
    private IMetadataTable localSchema(String node) {
        for (INode n : localJob.getGraphicalNodes()) {
            if (n.getUniqueName().equals(node)) {
                return n.getMetadataList().get(0);
            }
        }
        return null;
    }

    /**
     * Collects the Button children of the tree in child order and returns the one at the given
     * index, which the tests use as the row index.
     */
    private static Button rowButton(TreeMergeViewer side, int row) {
        List<Button> buttons = new ArrayList<Button>();
        for (Control control : side.getTreeViewer().getTree().getChildren()) {
            if (control instanceof Button) {
                buttons.add((Button) control);
            }
        }
        return buttons.get(row);
    }

    /**
     * The log row schema has three rows; the third, "age", exists only on the remote side, so the
     * local cell is empty. Clicking that row's button on the remote tree must add the column to
     * the local schema, fill the left cell, resolve the row and leave the editor dirty.
     */
    @Test
    void theRowButtonOfARemoteColumnAddsItToTheLocalSchema() {
        JobDiff schema = schemaOfLogRow();
        viewer.setInput(schema);
        TreeItem[] rows = viewer.getLeftViewer().getTreeViewer().getTree().getItems();
        assertEquals(3, rows.length);
        assertEquals("", rows[2].getText(0)); // "age" is remote only
        // Column 2 of the remote tree holds the label; it is trimmed before the comparison.
        assertEquals("age", viewer.getRightViewer().getTreeViewer().getTree().getItems()[2].getText(2).trim());

        // Fires a Selection event with no event data, as a click would.
        rowButton(viewer.getRightViewer(), 2).notifyListeners(SWT.Selection, null);
        assertEquals("age", localSchema("tLogRow_1").getListColumns().get(2).getLabel());
        assertEquals("age", viewer.getLeftViewer().getTreeViewer().getTree().getItems()[2].getText(0));
        assertTrue(((JobDiff) rows[2].getData()).isConflictResolved());
        // The last dirty state recorded must be TRUE.
        assertEquals(Boolean.TRUE, dirtyStates.get(dirtyStates.size() - 1));
    }

    /**
     * The name row (index 1) is expanded so that its child rows exist; its first child is the
     * label cell. Writing "fullname" into that cell through the cell modifier must rename local
     * column 1 and the parent element that the row's left side holds.
     */
    @Test
    void editingAColumnLabelInPlaceRenamesTheLocalColumn() {
        viewer.setInput(schemaOfLogRow());
        TreeMergeViewer left = viewer.getLeftViewer();
        TreeItem name = left.getTreeViewer().getTree().getItems()[1];
        left.setExpandedState(name, (JobDiff) name.getData(), true);
        TreeItem label = name.getItems()[0];
        JobDiff labelRow = (JobDiff) label.getData();
        assertTrue(left.getTreeViewer().getCellModifier().canModify(labelRow, "text"));
        left.getTreeViewer().getCellModifier().modify(label, "text", "fullname");
        assertEquals("fullname", localSchema("tLogRow_1").getListColumns().get(1).getLabel());
        assertEquals("fullname", labelRow.getLeft().getParent().getUniqueName());
    }
}
