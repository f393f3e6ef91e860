// Stand-in for the host's repository view: the repository tree that the stand-in's window shows.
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

    // the view part of the window: it is created with the window, so these part-life-cycle calls have nothing to do

    @Override
    default void init(org.eclipse.ui.IViewSite site) {
    }

    @Override
    default void init(org.eclipse.ui.IViewSite site, org.eclipse.ui.IMemento memento) {
    }

    @Override
    default void saveState(org.eclipse.ui.IMemento memento) {
    }

    @Override
    default void createPartControl(org.eclipse.swt.widgets.Composite parent) {
    }

    @Override
    default void dispose() {
    }

    @Override
    default void addPropertyListener(org.eclipse.ui.IPropertyListener listener) {
    }

    @Override
    default void removePropertyListener(org.eclipse.ui.IPropertyListener listener) {
    }

    @Override
    default org.eclipse.ui.IWorkbenchPartSite getSite() {
        return getViewSite();
    }

    @Override
    default String getTitle() {
        return "Repository"; //$NON-NLS-1$
    }

    @Override
    default org.eclipse.swt.graphics.Image getTitleImage() {
        return null;
    }

    @Override
    default String getTitleToolTip() {
        return getTitle();
    }

    @Override
    default <T> T getAdapter(Class<T> adapter) {
        return null;
    }
}
