/*
 * Shows a modal dialog with a checkbox repository tree, so the user can choose which item types
 * impact analysis should cover. A filter reduces the tree to system folders of the metadata root
 * and of the types returned by ImpactAnalysisAction.getWorkedItemType. The root node for the type
 * derived from the constructor input is pre-checked. Pressing OK collects the content types of the
 * checked nodes, excluding METADATA, into the array returned by getSelectTypes.
 */
package org.talend.repository.datalineage.ui.view.dialog;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.datalineage.util.DataHelper;
import org.talend.repository.datalineage.actions.ImpactAnalysisAction;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.nodes.IProjectRepositoryNode;
import org.talend.repository.viewer.ui.provider.RepoCommonViewerProvider;
import org.talend.repository.viewer.ui.viewer.CheckboxRepositoryTreeViewer;

public class SelectTypesDialog extends Dialog {

    /**
     * This stays null until okPressed runs, so callers get null after a cancel.
     */
    private ERepositoryObjectType[] types;

    private CheckboxRepositoryTreeViewer checkViewer;

    private final Object input;

    /**
     * This is resolved once from the input by DataHelper.solveObjectType. When it is null, nothing
     * is pre-checked.
     */
    private final ERepositoryObjectType initType;

    public SelectTypesDialog(Shell parentShell) {
        this(parentShell, null);
    }

    public SelectTypesDialog(Shell parentShell, Object input) {
        super(parentShell);
        this.input = input;
        this.initType = DataHelper.solveObjectType(input);
        // APPLICATION_MODAL blocks input to every window of the application while the dialog is
        // open, not only to the parent shell.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
    }

    public Object getInput() {
        return input;
    }

    public ERepositoryObjectType getInitType() {
        return initType;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Choose");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite createDialogArea = (Composite) super.createDialogArea(parent);

        GridData sachLayout = new GridData(GridData.FILL_BOTH);
        sachLayout.minimumWidth = 300;
        sachLayout.minimumHeight = 400;
        createDialogArea.setLayoutData(sachLayout);

        checkViewer = (CheckboxRepositoryTreeViewer) RepoCommonViewerProvider.CHECKBOX.createViewer(createDialogArea);
        checkViewer.expandAll();

        checkViewer.addFilter(new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // The cast assumes the viewer supplies only RepositoryNode elements; any other
                // element would throw ClassCastException.
                RepositoryNode node = (RepositoryNode) element;
                return filterRepositoryNode(node);
            }
        });

        IProjectRepositoryNode root = ProjectRepositoryNode.getInstance();
        if (this.getInitType() != null) {
            // The node checked here is the project singleton's root node for the initial type, so
            // that type is already selected when the dialog opens.
            RepositoryNode node = (RepositoryNode) root.getRootRepositoryNode(this.getInitType());
            checkViewer.setChecked(node, true);
        }

        return createDialogArea;
    }

    // Only system folders of the metadata root or of item types handled by impact analysis are shown.
    private boolean filterRepositoryNode(RepositoryNode node) {
        // Recycle bin nodes are excluded before any type check.
        if (node.isBin()) {
            return false;
        }

        ENodeType nodeType = node.getType();
        if (nodeType != null) {
            switch (nodeType) {
            case SYSTEM_FOLDER:
            case STABLE_SYSTEM_FOLDER:
                ERepositoryObjectType contentType = node.getContentType();
                if (contentType != null) {
                    // The METADATA root is accepted so that its sub-folders stay reachable in the
                    // tree; each sub-folder is then tested against the worked set on its own.
                    if (contentType == ERepositoryObjectType.METADATA) {
                        return true;
                    }

                    Set<ERepositoryObjectType> workedItemType = ImpactAnalysisAction.getWorkedItemType();

                    return workedItemType.contains(contentType);
                }
                // A system folder with no content type, and any node that is not a system folder,
                // falls through to false.
                break;
            default:
                break;
            }
        }

        return false;
    }

    @Override
    protected void okPressed() {
        // A set removes duplicate types when several checked nodes share one content type. The
        // resulting array order is therefore unspecified.
        Set<ERepositoryObjectType> checkedTypes = new HashSet<ERepositoryObjectType>();
        for (Object o : checkViewer.getCheckedElements()) {
            if (o instanceof RepositoryNode) {
                RepositoryNode node = (RepositoryNode) o;
                ERepositoryObjectType contentType = node.getContentType();
                // METADATA is only a grouping root and is never returned. For example, checking
                // the metadata root and one of its typed sub-folders yields an array holding only
                // the sub-folder's type.
                if (contentType != null && contentType != ERepositoryObjectType.METADATA) {
                    checkedTypes.add(contentType);
                }
            }
        }
        types = checkedTypes.toArray(new ERepositoryObjectType[0]);

        // types must be assigned before super.okPressed, which sets the OK return code and closes
        // the dialog.
        super.okPressed();
    }

    public ERepositoryObjectType[] getSelectTypes() {
        return types;
    }

}
