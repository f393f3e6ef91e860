/*
 * Shows a dialog for choosing a repository item, titled for Jobs and Joblets, whose tree is built
 * in one of two ways depending on the outOfProject flag. With the flag set, it uses a FilteredTree
 * with a project-based content provider and its own pattern filter. Otherwise it uses a repository
 * viewer restricted to the dialog's repository type, filtered by a text field that turns wildcards
 * into a case-insensitive regex. The flag is read only when createTreeViewer runs, so
 * setOutOfProject must be called before the tree is created. In the in-project mode, the OK button
 * is enabled only while a real item is selected.
 */
package org.talend.repository.remoteprovider.ui.dialog.repository;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.repository.selection.AbstractRepositorySelectionDialog;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.viewer.ui.provider.RepositoryViewerProvider;
import org.talend.repository.viewer.ui.viewer.RepositoryTreeViewer;

/**
 * Dialog for selecting a Job/Joblet from the repository.
 */
public class RemoteRepositorySelectionDialog extends AbstractRepositorySelectionDialog {

    /**
     * The default false selects the in-project repository viewer.
     */
    protected boolean outOfProject;

    /**
     * @param parent
     */
    public RemoteRepositorySelectionDialog(Shell parent) {
        super(parent);
    }

    /**
     * @param parent
     * @param repositoryObjects
     */
    public RemoteRepositorySelectionDialog(Shell parent, List<IRepositoryViewObject> repositoryObjects) {
        super(parent, repositoryObjects);
    }

    /**
     * @param parent
     * @param repositoryType
     */
    public RemoteRepositorySelectionDialog(Shell parent, ERepositoryObjectType repositoryType) {
        super(parent, repositoryType);
    }

    protected boolean isOutOfProject() {
        return this.outOfProject;
    }

    public void setOutOfProject(boolean outOfProject) {
        this.outOfProject = outOfProject;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        parent.getShell().setText("Select a Job/Joblet"); //$NON-NLS-1$
        // A one-column GridLayout stacks the dialog area's children vertically.
        Composite createDialogArea = (Composite) super.createDialogArea(parent);

        GridLayout sashGrid = new GridLayout();
        createDialogArea.setLayout(sashGrid);
        // frame
        Composite frameGroup = new Composite(createDialogArea, SWT.NONE);
        // FILL_BOTH lets the frame take all extra space in the dialog area.
        GridData gridData = new GridData(GridData.FILL_BOTH);
        frameGroup.setLayoutData(gridData);

        sashGrid = new GridLayout();
        // With zero spacing, the label and the controls added later sit flush against each other.
        sashGrid.horizontalSpacing = 0;
        sashGrid.verticalSpacing = 0;
        frameGroup.setLayout(sashGrid);
        frameGroup.setSize(400, 250);
        frameGroup.pack();

        Label label = new Label(frameGroup, SWT.NONE);
        label.setText("Job Name Filter:"); //$NON-NLS-1$
        gridData = new GridData(GridData.FILL_BOTH);
        label.setLayoutData(gridData);

        return frameGroup;
    }

    @Override
    protected TreeViewer createTreeViewer(Composite parent) {
        TreeViewer repoTreeViewer = null;
        // Each branch wires its own filtering. The FilteredTree brings its own filter box, so only
        // the other branch adds a separate Text field.
        if (isOutOfProject()) {
            PatternFilter pf = new PatternFilter();
            FilteredTree ftree = new FilteredTree(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, pf, true);

            repoTreeViewer = ftree.getViewer();

            // The content provider is built from getProject(), so the project must already be
            // known when the tree is created.
            repoTreeViewer.setContentProvider(new RepositorySelectionTreeContentProvider(getProject()));
            repoTreeViewer.setLabelProvider(new RepositorySelectionTreeLabelProvider());
            // A plain ViewerSorter orders the entries by their label text.
            repoTreeViewer.setSorter(new ViewerSorter());
        } else {
            Text text = new Text(parent, SWT.BORDER);
            text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            final RepositoryViewerProvider provider = new RepositoryViewerProvider() {

                @Override
                protected ERepositoryObjectType getCheckingType() {
                    // The viewer checks items against the type the dialog was given.
                    return RemoteRepositorySelectionDialog.this.getRepositoryType();
                }

                @Override
                protected TreeViewer createTreeViewer(Composite parent, int style) {
                    return new RepositoryTreeViewer(parent, style);
                }
            };

            repoTreeViewer = provider.createViewer(parent);
            // All nodes are expanded up front, so that the filter below is applied to the visible
            // nested items.
            repoTreeViewer.expandAll();
            // textFilter is inherited, and its pattern is replaced on every keystroke.
            repoTreeViewer.addFilter(textFilter);
            Tree tree = repoTreeViewer.getTree();
            tree.setHeaderVisible(true);
            tree.setLinesVisible(true);
            text.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    String pattern = text.getText();
                    // pattern replace
                    pattern = pattern.replace("*", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
                    pattern = pattern.replace("?", "."); //$NON-NLS-1$ //$NON-NLS-2$
                    pattern = "(?i)" + pattern + ".*"; //$NON-NLS-1$ //$NON-NLS-2$
                    textFilter.setText(pattern);
                    // The refresh re-runs the filter over the tree with the new pattern.
                    getTreeViewer().refresh();
                }
            });
            repoTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    Object firstElement = ((IStructuredSelection) event.getSelection()).getFirstElement();
                    // OK is enabled only for a RepositoryNode that holds a non-folder object.
                    // Empty selections, folders, nodes without an object and non-node elements all
                    // disable it.
                    if (event.getSelection() != null && firstElement instanceof RepositoryNode) {
                        IRepositoryViewObject object = ((RepositoryNode) firstElement).getObject();
                        // only items that are allowed to select.
                        if (object == null || object instanceof Folder) {
                            getButton(IDialogConstants.OK_ID).setEnabled(false);
                        } else {
                            getButton(IDialogConstants.OK_ID).setEnabled(true);
                        }
                    } else {
                        getButton(IDialogConstants.OK_ID).setEnabled(false);
                    }
                }

            });
        }
        return repoTreeViewer;
    }

}
