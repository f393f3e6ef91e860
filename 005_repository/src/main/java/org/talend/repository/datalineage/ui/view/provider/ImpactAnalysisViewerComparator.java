package org.talend.repository.datalineage.ui.view.provider;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts the entries of the choosers by their label, keeping the "&lt;None&gt;" entry first.
 */
public class ImpactAnalysisViewerComparator extends ViewerComparator {

    @Override
    public int category(Object element) {
        return element instanceof FakeData ? 0 : 1;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        int cat = category(e1) - category(e2);
        if (cat != 0) {
            return cat;
        }
        return super.compare(viewer, e1, e2);
    }
}
