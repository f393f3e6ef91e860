// Stand-in for the host's repository view: the repository tree of the workbench window.
package org.talend.repository.ui.views;

import org.eclipse.jface.viewers.StructuredViewer;

public interface IRepositoryView extends org.eclipse.ui.IViewPart {

    StructuredViewer getViewer();

    /**
     * Reads the repository again and shows it.
     */
    void refresh();

    /**
     * Shows the tree again as it is.
     */
    void refreshView();

    void setFocus();

    /** The root of the tree: the node of the current project. */
    default org.talend.repository.model.RepositoryNode getRoot() {
        return org.talend.core.repository.model.ProjectRepositoryNode.getInstance();
    }
}
