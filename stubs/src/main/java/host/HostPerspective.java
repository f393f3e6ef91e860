// The perspective of the start's workbench window (host.perspective): the repository view on the left, the editor
// area, and below it the folder where the other views open.
package host;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.talend.repository.navigator.RepoViewCommonNavigator;

public class HostPerspective implements IPerspectiveFactory {

    public static final String ID = "host.perspective"; //$NON-NLS-1$

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.addView(RepoViewCommonNavigator.VIEW_ID, IPageLayout.LEFT, 0.3f, layout.getEditorArea());
        IPlaceholderFolderLayout views = layout.createPlaceholderFolder("host.views", IPageLayout.BOTTOM, 0.5f, layout.getEditorArea()); //$NON-NLS-1$
        views.addPlaceholder("*"); //$NON-NLS-1$
    }
}
