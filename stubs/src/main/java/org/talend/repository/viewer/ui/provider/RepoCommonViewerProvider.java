// Stand-in for the host's makers of repository trees: CHECKBOX makes a tree with check boxes over the nodes of the
// current project.
package org.talend.repository.viewer.ui.provider;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.viewer.ui.viewer.CheckboxRepositoryTreeViewer;

public enum RepoCommonViewerProvider {

    CHECKBOX;

    private String viewId;

    /** The view whose content the trees made show (the stand-in shows the repository tree for any). */
    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getViewId() {
        return viewId;
    }

    public TreeViewer createViewer(Composite parent) {
        CheckboxRepositoryTreeViewer viewer = new CheckboxRepositoryTreeViewer(parent, SWT.BORDER | SWT.MULTI);
        viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        viewer.setContentProvider(new ITreeContentProvider() {

            @Override
            public Object[] getElements(Object input) {
                return getChildren(input);
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof ProjectRepositoryNode) {
                    ((ProjectRepositoryNode) parentElement).initialize();
                }
                return ((IRepositoryNode) parentElement).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((IRepositoryNode) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return !((IRepositoryNode) element).getChildren().isEmpty();
            }
        });
        viewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                return ((IRepositoryNode) element).getLabel();
            }
        });
        viewer.setInput(ProjectRepositoryNode.getInstance());
        return viewer;
    }
}
