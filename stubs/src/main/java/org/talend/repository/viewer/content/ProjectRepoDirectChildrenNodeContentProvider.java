// Stand-in for the host's content of the repository view that shows one top node (of one type) directly under the
// project node (or the root of the view): the subclass names it; the top nodes shown are kept.
package org.talend.repository.viewer.content;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.navigator.TalendRepositoryRoot;

public abstract class ProjectRepoDirectChildrenNodeContentProvider extends SubEmptyTopNodeContentProvider
        implements ICommonContentProvider {

    protected static final Object[] NO_CHILDREN = new Object[0];

    private final Set<RepositoryNode> topLevelNodes = new LinkedHashSet<>();

    /** The viewer showing the content. */
    protected StructuredViewer viewer;

    @Override
    protected boolean isRootNodeType(Object element) {
        return element instanceof ProjectRepositoryNode || element instanceof TalendRepositoryRoot;
    }

    @Override
    protected ProjectRepositoryNode getProjectRepositoryNode(RepositoryNode element) {
        return element instanceof ProjectRepositoryNode ? (ProjectRepositoryNode) element : ProjectRepositoryNode.getInstance();
    }

    @Override
    protected RepositoryNode getAndStoreTopLevelNode(RepositoryNode repositoryNode) {
        RepositoryNode top = super.getAndStoreTopLevelNode(repositoryNode);
        if (top != null) {
            topLevelNodes.add(top);
        }
        return top;
    }

    @Override
    public Object[] getChildren(Object element) {
        if (element instanceof TalendRepositoryRoot) {
            return super.getChildren(((TalendRepositoryRoot) element).getProjectRepositoryNode());
        }
        return super.getChildren(element);
    }

    /** The top nodes shown so far. */
    protected Set<RepositoryNode> getTopLevelNodes() {
        return topLevelNodes;
    }

    @Override
    public void inputChanged(Viewer newViewer, Object oldInput, Object newInput) {
        if (newViewer instanceof StructuredViewer && newViewer != viewer) {
            viewer = (StructuredViewer) newViewer;
            if (viewer instanceof CommonViewer) {
                addResourceVisitor((CommonViewer) viewer);
            }
        }
    }

    /** Lets the content follow changes of the workspace resources; the stand-in follows none. */
    protected void addResourceVisitor(CommonViewer commonViewer) {
    }

    @Override
    public void init(ICommonContentExtensionSite site) {
    }

    @Override
    public void restoreState(IMemento memento) {
    }

    @Override
    public void saveState(IMemento memento) {
    }
}
