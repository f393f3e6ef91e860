// Stand-in for the host's provider of repository viewers: a tree of the repository nodes of the current project
// (only those of the checking type when there is one), showing their labels.
package org.talend.repository.viewer.ui.provider;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode;

public class RepositoryViewerProvider {

    /** The type whose nodes are shown; null for all. */
    protected ERepositoryObjectType getCheckingType() {
        return null;
    }

    protected TreeViewer createTreeViewer(Composite parent, int style) {
        return new TreeViewer(parent, style);
    }

    public TreeViewer createViewer(Composite parent) {
        TreeViewer viewer = createTreeViewer(parent, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        viewer.setContentProvider(new ITreeContentProvider() {

            @Override
            public Object[] getElements(Object input) {
                return getChildren(input);
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof IRepositoryNode) {
                    List<IRepositoryNode> children = ((IRepositoryNode) parentElement).getChildren();
                    return children.toArray();
                }
                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return element instanceof IRepositoryNode ? ((IRepositoryNode) element).getParent() : null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return getChildren(element).length > 0;
            }
        });
        viewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                return element instanceof IRepositoryNode ? ((IRepositoryNode) element).getLabel() : String.valueOf(element);
            }
        });
        ProjectRepositoryNode root = ProjectRepositoryNode.getInstance();
        ERepositoryObjectType type = getCheckingType();
        Object input = type == null ? root : root.getRootRepositoryNode(type);
        viewer.setInput(input == null ? new Object() : input);
        return viewer;
    }
}
