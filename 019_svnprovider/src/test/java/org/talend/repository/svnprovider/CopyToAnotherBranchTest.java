/*
 * The test logs on to trunk, creates a job inside a repository work unit, and makes an empty
 * branch folder on the server. It then finds that branch among the entries SVNUtil lists and
 * drives the branch chooser through its subclass. copySkeleton runs the step that lays out the
 * empty branch. The folder chooser is opened without blocking, its tree selection is set, and a
 * DefaultSelection event confirms the choice and triggers the copy. Every check reads the server
 * listing, and the test shell is disposed in finally.
 */
package org.talend.repository.svnprovider;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.svnprovider.ui.dialog.SVNMultiSwitchDialog;
import org.talend.repository.svnprovider.ui.dialog.SelectFolderDialog;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.DirEntry;

/**
 * Copy of an item to another branch, as the copy action's branch chooser does it: an empty branch first gets the
 * project's skeleton, then the item goes to the folder chosen in it.
 */
public class CopyToAnotherBranchTest {

    /** The branch chooser of the action, with the steps it runs on OK reachable. */
    private static final class Chooser extends SVNMultiSwitchDialog {

        /**
         * A null view, false for isSwitch and true for isForCopy put the superclass into copy
         * mode.
         */
        Chooser(Shell shell, List<DirEntry> entries, Project project, SvnHandler handler, IStructuredSelection selection) {
            super(shell, null, entries, project, handler, false, true, selection);
        }

        /**
         * Makes the protected copyBranchFolder callable from the test.
         */
        void copySkeleton(String fromUrl, String branchUrl, String branch) {
            copyBranchFolder(fromUrl, branchUrl, branch);
        }

        /**
         * Makes the protected getSelectFolderDialog callable, so the folder chooser for a given
         * branch can be opened without clicking OK.
         */
        SelectFolderDialog folderChooser(DirEntry branch) {
            return getSelectFolderDialog(branch);
        }
    }

    @Test
    void itemGoesToTheChosenFolderOfAnEmptyBranch() throws Exception {
        SvnFixture.logon("trunk"); //$NON-NLS-1$
        ProxyRepositoryFactory proxy = ProxyRepositoryFactory.getInstance();
        ProcessItem item = SvnFixture.job("copied_job"); //$NON-NLS-1$
        // Creating the job inside a work unit lets throwPersistenceExceptionIfAny rethrow a
        // failure the unit caught, so the test stops there instead of going on without the item.
        RepositoryWorkUnit<Object> unit = new RepositoryWorkUnit<Object>("Create copied_job") { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {
                proxy.create(item, Path.EMPTY);
            }
        };
        proxy.executeRepositoryWorkUnit(unit);
        unit.throwPersistenceExceptionIfAny();
        // The branch folder starts empty, so the skeleton copy is what fills it.
        SvnFixture.mkdir("branches/target"); //$NON-NLS-1$
        SVNUtil util = new SVNUtil();
        util.setProject(ProjectManager.getInstance().getCurrentProject());
        DirEntry target = null;
        // the chooser's tree shows the branches under the branches folder
        for (DirEntry entry : util.getBranchesChild()) {
            // Entries are matched on a path relative to the branches folder. If nothing matches,
            // target stays null and the assertion below fails.
            if (entry.getPath().equals("target")) { //$NON-NLS-1$
                target = entry;
            }
        }
        assertNotNull(target);
        Project project = ProjectManager.getInstance().getCurrentProject();
        // The latest version of the new job is wrapped as a repository node. The chooser's
        // constructor takes the selected node from this selection and hands it on to the folder
        // chooser.
        IRepositoryViewObject object = proxy.getLastVersion(item.getProperty().getId());
        RepositoryNode node = new RepositoryNode(object, null, ENodeType.REPOSITORY_ELEMENT);
        Shell shell = new Shell(Display.getDefault());
        try {
            Chooser chooser = new Chooser(shell, util.getDirEntryList(), project, util.getSvnHandler(),
                    new StructuredSelection(node));
            // The source is the current project's svn URL. The branch is given twice: as a full
            // URL and as a path relative to the repository.
            chooser.copySkeleton(SVNUtil.getSVNProjectURL(project.getEmfProject()), SvnFixture.url + "/branches/target", //$NON-NLS-1$
                    "branches/target"); //$NON-NLS-1$
            Set<String> skeleton = SvnFixture.remoteFiles("branches/target"); //$NON-NLS-1$
            assertTrue(skeleton.contains("talend.project")); //$NON-NLS-1$
            assertTrue(skeleton.contains("process")); //$NON-NLS-1$
            // the items of the source branch are not part of the skeleton
            assertFalse(SvnFixture.remoteFiles("branches/target/process").contains("copied_job_0.1.item")); //$NON-NLS-1$ //$NON-NLS-2$

            SelectFolderDialog folders = chooser.folderChooser(target);
            // Without this, open would block until the dialog closed, and the test could not reach
            // its tree.
            folders.setBlockOnOpen(false);
            folders.open();
            // Takes the first tree found in the dialog's widget hierarchy.
            Tree tree = find(folders.getShell());
            for (TreeItem treeItem : tree.getItems()) {
                if ("process".equals(treeItem.getText())) { //$NON-NLS-1$
                    tree.setSelection(treeItem);
                }
            }
            // a double click on the folder confirms the choice
            tree.notifyListeners(SWT.DefaultSelection, null);
            // The same listing that lacked the item before the choice must now contain it.
            assertTrue(SvnFixture.remoteFiles("branches/target/process").contains("copied_job_0.1.item")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            shell.dispose();
        }
    }

    /**
     * Depth-first search that follows child order and returns the first Tree found, or null when
     * the hierarchy has none.
     */
    private static Tree find(Control control) {
        if (control instanceof Tree) {
            return (Tree) control;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                Tree tree = find(child);
                if (tree != null) {
                    return tree;
                }
            }
        }
        return null;
    }
}
