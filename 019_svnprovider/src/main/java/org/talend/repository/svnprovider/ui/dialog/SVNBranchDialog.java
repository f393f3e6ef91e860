/*
 * Shows the SVN directory entries in a tree and offers a "Create branch" context-menu action, but
 * only when the first selected entry's path is exactly "branches". The constructor only stores the
 * entry list, project and handler; no widgets exist until open() calls createDialogArea. That
 * method builds a group holding a label and a tree viewer, feeds the viewer through the content
 * and label providers, creates the action and then hooks a context menu. The menu is rebuilt from
 * the current selection each time it is shown.
 */
package org.talend.repository.svnprovider.ui.dialog;

import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.talend.core.model.general.Project;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.ui.CreateBranchAction;
import org.tigris.subversion.javahl.DirEntry;

public class SVNBranchDialog extends Dialog {

    private Group group = null;

    /**
     * Root input of the tree viewer; the content provider, which also gets the project and
     * handler, turns these entries into tree nodes.
     */
    private List<DirEntry> dirEntryList;

    private TreeViewer treeViewer = null;

    private Tree tree = null;

    private CreateBranchAction createAction;

    private Project project;

    private SvnHandler svnHandler;

    public SVNBranchDialog(Shell parentShell, List<DirEntry> dirEntryList, Project project, SvnHandler svnHandler) {
        super(parentShell);
        this.dirEntryList = dirEntryList;
        this.project = project;
        this.svnHandler = svnHandler;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite createDialogArea = (Composite) super.createDialogArea(parent);
        GridLayout sashGrid = new GridLayout();
        createDialogArea.setLayout(sashGrid);
        group = new Group(createDialogArea, SWT.V_SCROLL);
        group.setText("Create branch Folder");
        GridData gridData = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gridData);
        sashGrid = new GridLayout();
        sashGrid.horizontalSpacing = 0;
        sashGrid.verticalSpacing = 0;
        group.setLayout(sashGrid);
        group.setSize(400, 250);
        group.pack();
        Label label = new Label(group, SWT.NONE);
        label.setText("Branch Name");
        gridData = new GridData(GridData.FILL_BOTH);
        label.setLayoutData(gridData);
        // Several rows can be selected, but fillContextMenu only looks at the first selected
        // element.
        treeViewer = new TreeViewer(group, SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        tree = treeViewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 300;
        gridData.heightHint = 200;
        tree.setLayoutData(gridData);
        // The content provider gets the same project and handler the dialog was built with.
        treeViewer.setContentProvider(new SvnRepositorySelectionTreeContentProvider(project, svnHandler));
        treeViewer.setLabelProvider(new SvnRepositorySelectionTreeLabelProvider(false));
        treeViewer.setInput(dirEntryList);
        // Must run before the menu is hooked, because fillContextMenu adds the createAction field,
        // which is still null until this call.
        createActions();
        // hook up context menu
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before every display, so fillContextMenu decides afresh from the
        // current selection whether the action appears.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
        treeViewer.getControl().setMenu(menu);

        // Returns the group rather than the composite made by super.createDialogArea.
        return group;
    }

    private void createActions() {
        // The action receives this dialog's tree viewer, shell, project and handler.
        createAction = new CreateBranchAction(treeViewer, "Create branch", getShell(), project, svnHandler);
    }

    /**
     * Adds the action only for a non-empty selection whose first element is a DirEntry with path
     * "branches"; selecting "trunk", for example, gives an empty menu.
     */
    protected void fillContextMenu(IMenuManager manager) {
        if (!treeViewer.getSelection().isEmpty()) {
            TreeSelection selection = (TreeSelection) treeViewer.getSelection();
            if (selection.getFirstElement() instanceof DirEntry) {
                DirEntry paFolder = (DirEntry) selection.getFirstElement();
                if (paFolder.getPath().equals("branches")) {
                    manager.add(createAction);
                }
            }
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // This is the only button: it shows the Finish label but uses the cancel id, so pressing
        // it closes the dialog and open() returns CANCEL.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.FINISH_LABEL, false);
    }

}
