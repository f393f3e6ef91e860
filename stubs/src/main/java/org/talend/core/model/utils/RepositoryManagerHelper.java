// Stand-in for the host's lookup of the repository view: the view that the stand-in's window registers when it
// opens (none without a window).
package org.talend.core.model.utils;

import org.talend.repository.ui.views.IRepositoryView;

public class RepositoryManagerHelper {

    private static IRepositoryView repositoryView;

    public static IRepositoryView findRepositoryView() {
        return repositoryView;
    }

    public static IRepositoryView getRepositoryView() {
        return repositoryView;
    }

    /**
     * Called by the stand-in's window when it shows or closes the repository view.
     */
    public static void setRepositoryView(IRepositoryView view) {
        repositoryView = view;
    }

    /** The data-quality repository view: data quality is not installed here, so none. */
    public static org.eclipse.ui.IViewPart getDQRepositoryView() {
        return null;
    }

    /** Whether the data-quality perspective is the active one: the start's window has no perspectives, so never. */
    public static boolean isDQPerspective() {
        return false;
    }
}
