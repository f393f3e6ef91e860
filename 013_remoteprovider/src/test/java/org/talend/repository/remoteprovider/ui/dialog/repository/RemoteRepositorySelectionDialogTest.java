/*
 * Opens the job selection dialog without blocking, logged on with two jobs, types a wildcard
 * filter, then checks the tree and the OK button. findText returns the first Text in depth-first
 * order, which is taken as the filter field. After expandAll, leaves counts and firstLeaf finds
 * tree items that have no children.
 */
package org.talend.repository.remoteprovider.ui.dialog.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.RemoteLockTestAccess;

/**
 * The dialog that selects a job of the repository: the jobs of the project, filtered by the name typed, OK only on a
 * job.
 */
public class RemoteRepositorySelectionDialogTest {

    @Test
    void jobsAreFilteredByNameAndOnlyAJobCanBeChosen() throws Exception {
        // Only picked_job starts with "pick"; other_pick merely contains it, which is what the
        // filter below tells apart.
        RemoteLockTestAccess.logonWithJobs("picked_job", "other_pick"); //$NON-NLS-1$ //$NON-NLS-2$
        // Resets the shared project node before the dialog reads it.
        ProjectRepositoryNode.getInstance().cleanup();
        Display display = Display.getDefault();
        try {
            Shell shell = new Shell(display);
            JobDialog dialog = new JobDialog(shell);
            // Without blocking, open returns at once and the test can drive the widgets on the
            // same thread.
            dialog.setBlockOnOpen(false);
            dialog.open();
            TreeViewer viewer = dialog.getTreeViewer();
            Text filter = findText(dialog.getShell());
            // "pick*" matches names starting with pick: picked_job matches and other_pick does
            // not, which gives the single leaf asserted below.
            filter.setText("pick*"); //$NON-NLS-1$
            // Items are expanded so their children exist as TreeItems before counting.
            viewer.expandAll();
            assertEquals(1, leaves(viewer.getTree().getItems()));

            RepositoryNode job = (RepositoryNode) firstLeaf(viewer.getTree().getItems()).getData();
            viewer.setSelection(new StructuredSelection(job));
            assertTrue(dialog.okButton().isEnabled());
            // Selecting the job's parent folder must disable OK again.
            viewer.setSelection(new StructuredSelection(job.getParent()));
            assertFalse(dialog.okButton().isEnabled());
            dialog.close();
        } finally {
            // Disposing the display in finally also disposes the shell when an assertion fails.
            display.dispose();
        }
    }

    /** The dialog of a job, its OK button in sight. */
    private static class JobDialog extends RemoteRepositorySelectionDialog {

        JobDialog(Shell shell) {
            super(shell, ERepositoryObjectType.PROCESS);
        }

        /**
         * Makes Dialog's protected getButton reachable from the test.
         */
        Button okButton() {
            return getButton(IDialogConstants.OK_ID);
        }
    }

    /**
     * Depth-first search of the widget tree; null when there is no Text at all.
     */
    private static Text findText(org.eclipse.swt.widgets.Composite parent) {
        for (org.eclipse.swt.widgets.Control control : parent.getChildren()) {
            if (control instanceof Text) {
                return (Text) control;
            }
            if (control instanceof org.eclipse.swt.widgets.Composite) {
                Text text = findText((org.eclipse.swt.widgets.Composite) control);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static int leaves(TreeItem[] items) {
        int count = 0;
        for (TreeItem item : items) {
            // A childless item counts as one leaf, so an empty folder would also count as one.
            count += item.getItems().length == 0 ? 1 : leaves(item.getItems());
        }
        return count;
    }

    private static TreeItem firstLeaf(TreeItem[] items) {
        for (TreeItem item : items) {
            // Returns the first childless item in depth-first order, or null for an empty array.
            TreeItem leaf = item.getItems().length == 0 ? item : firstLeaf(item.getItems());
            if (leaf != null) {
                return leaf;
            }
        }
        return null;
    }
}
