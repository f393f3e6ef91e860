/*
 * Feeds a graph viewer the SWTCommit array that was set as its input. getElements ignores its
 * argument and returns the stored array.
 */
package org.talend.repository.gitprovider.ui.history;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * {@link IStructuredContentProvider} to get SWTCommit list to Graph.
 *
 *
 */
class GraphContentProvider implements IStructuredContentProvider {

    private SWTCommit[] list;

    public void dispose() {
    }

    public void inputChanged(final Viewer newViewer, final Object oldInput,
            final Object newInput) {
        // The new input must be an SWTCommit array or null; any other type fails the cast.
        this.list = (SWTCommit[]) newInput;
    }

    public Object[] getElements(final Object inputElement) {
        return this.list;
    }
}
