package org.talend.repository.gitmerge.ui.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.talend.repository.gitmerge.ui.views.GitConflictsTreeView;

/**
 * The perspective of a merge: the conflict tree on the left of the editor area (where the compare editors open).
 */
public class MergePerspective implements IPerspectiveFactory {

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);
        layout.addView(GitConflictsTreeView.ID, IPageLayout.LEFT, 0.3f, layout.getEditorArea());
    }
}
