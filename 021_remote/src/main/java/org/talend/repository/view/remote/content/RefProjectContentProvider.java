package org.talend.repository.view.remote.content;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.navigator.CommonViewer;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.RepositoryManager;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.navigator.TalendRepositoryRoot;
import org.talend.repository.viewer.content.ProjectRepoDirectChildrenNodeContentProvider;

/**
 * Content provider for the top level node of the referenced projects in the repository view.
 */
public class RefProjectContentProvider extends ProjectRepoDirectChildrenNodeContentProvider {

    private IPreferenceStore preferenceStore = RepositoryManager.getRepositoryPreferenceStore();

    @Override
    protected RepositoryNode getTopLevelNodeFromProjectRepositoryNode(ProjectRepositoryNode projectRepositoryNode) {
        return projectRepositoryNode.getRootRepositoryNode(ERepositoryObjectType.REFERENCED_PROJECTS);
    }

    @Override
    protected void refreshTopLevelNode(RepositoryNode repoNode) {
        // Refreshes the whole viewer, not only repoNode.
        viewer.refresh();
    }

    @Override
    public Object[] getChildren(Object element) {
        boolean initialized = false;
        if (element instanceof RepositoryNode) {
            initialized = ((RepositoryNode) element).isInitialized();
        }
        // Initialized nodes that are neither the root nor one of this provider's top-level nodes
        // get no children here; uninitialized nodes always go to the superclass.
        if (!(element instanceof TalendRepositoryRoot) && initialized && !getTopLevelNodes().contains(element)) {
            return NO_CHILDREN;
        }

        // The superclass still runs when the merge preference then discards its result, and the
        // preference is read again on every call.
        final Object[] children = super.getChildren(element);
        // when referenced projects are merged into the main tree, this node shows nothing
        return preferenceStore.getBoolean("Merge_Reference_Project") ? NO_CHILDREN : children; //$NON-NLS-1$
    }

    @Override
    protected void addResourceVisitor(CommonViewer commonViewer) {
        // no resource visitor is registered for this provider
    }
}
