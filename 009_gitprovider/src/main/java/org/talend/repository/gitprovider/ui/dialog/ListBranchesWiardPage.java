/*
 * Shows the branches and tags of the helper's project in a tree, so the user can pick the source
 * branch for the copy wizard. Each time the page is shown, init fetches the branch trees through
 * the helper inside a cancellable progress dialog and sets them as the tree input.
 * GITTreeContentProvider, built on the same project and Git handler, supplies the tree's children.
 * Choosing a name other than a group node stores it in the shared helper, where the next page
 * reads it, and marks the page complete.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Tree;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.ui.dialog.AProgressMonitorDialogWithCancel;
import org.talend.utils.json.JSONException;

public class ListBranchesWiardPage extends WizardPage {

    /**
     * Shared with the other wizard pages; the selection listener writes the chosen branch into it.
     */
    private CopyFromBranchHelper helper;

    private TreeViewer treeViewer;

    protected ListBranchesWiardPage(CopyFromBranchHelper helper) {
        super("ListBranchesWiardPage");
        setDescription(Messages.getString("ListBranchesWiardPage.pageDescription"));
        this.helper = helper;
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        // treeViewer
        Group group = new Group(container, SWT.V_SCROLL);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gridData);
        GridLayout sashGrid = new GridLayout();
        sashGrid.horizontalSpacing = 0;
        sashGrid.verticalSpacing = 0;
        group.setLayout(sashGrid);
        group.setSize(300, 400);
        group.setText(Messages.getString("ListBranchesWiardPage.branchName"));
        group.pack();

        // SWT.MULTI lets several rows be selected, but the listener only looks at the first
        // selected element.
        treeViewer = new TreeViewer(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        Tree tree = treeViewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 200;
        gridData.heightHint = 300;
        tree.setLayoutData(gridData);
        treeViewer.setContentProvider(new GITTreeContentProvider(helper.getProject(), helper.getGitHandler()));
        treeViewer.setLabelProvider(new GITTreeLabelProvider(false));
        // The page starts incomplete, so the wizard cannot advance until a branch is picked.
        setPageComplete(false);

        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                TreeSelection selection = (TreeSelection) treeViewer.getSelection();
                // Only String elements count; any other element type, or an empty selection whose
                // first element is null, leaves the page incomplete.
                if (selection != null && selection.getFirstElement() instanceof String) {
                    String element = (String) selection.getFirstElement();
                    // The literals "branches" and "tags" are treated as grouping nodes, not
                    // branches. For example, selecting "tags" clears completion, while selecting
                    // any other string sets it as the helper's source branch.
                    if (!element.equals("branches") && !element.equals("tags")) { //$NON-NLS-1$ //$NON-NLS-2$
                        setPageComplete(true);
                        helper.setSelectedSourceBranch(element);
                    } else {
                        setPageComplete(false);
                    }
                } else {
                    setPageComplete(false);
                }
            }
        });

    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            init();
        }
    }

    private void init() {
        // runWithCancel only calls helper.getBranchTrees; the dialog keeps either its return value
        // or the Throwable it threw.
        AProgressMonitorDialogWithCancel<List<Object>> dialogWithCancel = new AProgressMonitorDialogWithCancel<List<Object>>(
                getShell()) {

            @Override
            protected List<Object> runWithCancel(IProgressMonitor monitor) throws Throwable {
                return helper.getBranchTrees();
            }
        };
        try {
            String executingMessage = Messages.getString("ListBranchesWiardPage.loadBranchesTaskName"); //$NON-NLS-1$
            dialogWithCancel.run(executingMessage, null, true, IProgressMonitor.UNKNOWN);
            Throwable executeException = dialogWithCancel.getExecuteException();

            if (executeException != null) {
                // Wrapping makes the dialog text the cause's toString(), such as
                // "java.io.IOException: timeout", rather than its bare message, because
                // Exception(Throwable) uses that as its detail message.
                throw new Exception(executeException);
            }
        } catch (Exception e) {
            MessageDialog.openError(getShell(), Messages.getString("CopyFromBranchWizard.errorTitle"), e.getMessage()); //$NON-NLS-1$
        }

        if (dialogWithCancel.isUserCanncelled()) {
            // A cancel only shows a warning; the code below still runs.
            setMessage(Messages.getString("ListBranchesWiardPage.loadCancelWarning"), WizardPage.WARNING);
        }

        // The tree input is replaced on every show with whatever the dialog returned, even after
        // an error or cancel, and then all nodes are expanded.
        List<Object> branchTreesData = dialogWithCancel.getExecuteResult();
        treeViewer.setInput(branchTreesData);
        treeViewer.expandAll();
    }

    private boolean isCurrentBranch(String folder) {

        boolean isCurrent = false;
        String currentBranch = ""; //$NON-NLS-1$
        try {
            currentBranch = helper.getGitHandler().getCurrentBranch(helper.getProject());
        } catch (JSONException | URISyntaxException | IOException e) {
            ExceptionHandler.process(e);
        }
        isCurrent = (folder.equals(currentBranch)) ? true : false;

        return isCurrent;
    }
}
