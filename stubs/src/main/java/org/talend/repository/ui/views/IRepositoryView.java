// Stand-in for the host's repository view: the repository tree that the stand-in's window shows.
package org.talend.repository.ui.views;

import org.eclipse.jface.viewers.StructuredViewer;

public interface IRepositoryView {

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
}
