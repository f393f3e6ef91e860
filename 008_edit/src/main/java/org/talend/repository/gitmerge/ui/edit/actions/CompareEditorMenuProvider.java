/*
 * Rebuilds the compare viewer's context menu with one action that shows component properties for
 * the edit parts currently selected in the viewer.
 */
package org.talend.repository.gitmerge.ui.edit.actions;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.action.IMenuManager;

public class CompareEditorMenuProvider extends ContextMenuProvider {

    public CompareEditorMenuProvider(EditPartViewer viewer) {
        super(viewer);
    }

    @Override
    public void buildContextMenu(IMenuManager menu) {
        menu.add(new ShowComponentPropertiesAction(getViewer().getSelectedEditParts()));
    }

}
