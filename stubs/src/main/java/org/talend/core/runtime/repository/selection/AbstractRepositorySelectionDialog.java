// Stand-in for the host's base of the dialogs that select an item of the repository: the subclass makes the tree
// (in the area its createDialogArea answers), which a pattern on the labels can filter.
package org.talend.core.runtime.repository.selection;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.ProjectManager;

public abstract class AbstractRepositorySelectionDialog extends Dialog {

    /** Keeps the elements whose label matches the regular expression set, and the folders above them. */
    protected static class LabelPatternFilter extends ViewerFilter {

        private Pattern pattern;

        public void setText(String regex) {
            pattern = regex == null || regex.isEmpty() ? null : Pattern.compile(regex);
        }

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (pattern == null) {
                return true;
            }
            StructuredViewer structured = (StructuredViewer) viewer;
            if (structured.getContentProvider() instanceof ITreeContentProvider) {
                for (Object child : ((ITreeContentProvider) structured.getContentProvider()).getChildren(element)) {
                    if (select(viewer, element, child)) {
                        return true;
                    }
                }
            }
            String text = structured.getLabelProvider() instanceof LabelProvider
                    ? ((LabelProvider) structured.getLabelProvider()).getText(element) : String.valueOf(element);
            return text != null && pattern.matcher(text).matches();
        }
    }

    protected final LabelPatternFilter textFilter = new LabelPatternFilter();

    private TreeViewer treeViewer;

    private ERepositoryObjectType repositoryType;

    private List<IRepositoryViewObject> repositoryObjects;

    public AbstractRepositorySelectionDialog(Shell parentShell) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public AbstractRepositorySelectionDialog(Shell parentShell, List<IRepositoryViewObject> repositoryObjects) {
        this(parentShell);
        this.repositoryObjects = repositoryObjects;
    }

    public AbstractRepositorySelectionDialog(Shell parentShell, ERepositoryObjectType repositoryType) {
        this(parentShell);
        this.repositoryType = repositoryType;
    }

    /** The tree, made in the area that createDialogArea answers. */
    protected abstract TreeViewer createTreeViewer(Composite parent);

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        treeViewer = createTreeViewer((Composite) dialogArea);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 300;
        data.widthHint = 400;
        treeViewer.getControl().setLayoutData(data);
        if (treeViewer.getInput() == null && repositoryObjects != null) {
            treeViewer.setInput(repositoryObjects);
        }
        ((Composite) dialogArea).layout(true);
        return contents;
    }

    private IRepositoryViewObject selectedObj;

    /** Keeps the repository object of the node selected when OK is pressed. */
    @Override
    protected void okPressed() {
        Object selected = ((org.eclipse.jface.viewers.IStructuredSelection) treeViewer.getSelection()).getFirstElement();
        if (selected instanceof org.talend.repository.model.RepositoryNode) {
            selectedObj = ((org.talend.repository.model.RepositoryNode) selected).getObject();
        } else if (selected instanceof IRepositoryViewObject) {
            selectedObj = (IRepositoryViewObject) selected;
        }
        super.okPressed();
    }

    /** The repository object chosen, or null. */
    public IRepositoryViewObject getSelectedObj() {
        return selectedObj;
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public ERepositoryObjectType getRepositoryType() {
        return repositoryType;
    }

    /** The project the items are taken from: the current one. */
    public Project getProject() {
        return ProjectManager.getInstance().getCurrentProject();
    }
}
