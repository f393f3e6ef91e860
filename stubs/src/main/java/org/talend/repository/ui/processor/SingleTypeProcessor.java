// Stand-in for the host's processor of the repository selection dialogs for one type: it tells which node may be
// chosen for a repository value (e.g. "METADATA_DATASERVICES_REST") and where a dragged node may be dropped.
package org.talend.repository.ui.processor;

import org.eclipse.jface.viewers.Viewer;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public abstract class SingleTypeProcessor {

    private final String repositoryType;

    protected SingleTypeProcessor(String repositoryType) {
        this.repositoryType = repositoryType;
    }

    public String getRepositoryType() {
        return repositoryType;
    }

    /** The type of the nodes the dialog shows. */
    protected abstract ERepositoryObjectType getType();

    /** Whether the dragged node may be dropped on the target: by default a target holding the type. */
    protected boolean selectRepositoryNode(Viewer viewer, RepositoryNode dragSource, RepositoryNode dropTarget) {
        return dropTarget != null && getType() != null && getType().equals(dropTarget.getContentType());
    }

    /** The dialog's drop check (the host's viewer drop listener asks it). */
    public boolean validateDrop(Viewer viewer, RepositoryNode dragSource, RepositoryNode dropTarget) {
        return selectRepositoryNode(viewer, dragSource, dropTarget);
    }

    /** Whether the node may be chosen: by default an item of the type. */
    public boolean isSelectionValid(RepositoryNode selectedNode) {
        return selectedNode != null && getType() != null && getType().equals(selectedNode.getObjectType());
    }
}
