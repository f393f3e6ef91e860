// Stand-in for the host's helpers of the job designer: finds the open job editor of an item among the editors of
// the workbench (none without a running workbench).
package org.talend.designer.core.utils;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;

public final class DesignerUtilities {

    private DesignerUtilities() {
    }

    /** The open job editor whose job is the item of that id, or null; restore creates a closed-down editor part. */
    public static AbstractMultiPageTalendEditor getEditor(String itemId, boolean restore) {
        if (itemId == null || !PlatformUI.isWorkbenchRunning()) {
            return null;
        }
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            for (IWorkbenchPage page : window.getPages()) {
                for (IEditorReference reference : page.getEditorReferences()) {
                    IEditorPart editor = reference.getEditor(restore);
                    if (editor instanceof AbstractMultiPageTalendEditor
                            && ((AbstractMultiPageTalendEditor) editor).getProcess() != null
                            && itemId.equals(((AbstractMultiPageTalendEditor) editor).getProcess().getId())) {
                        return (AbstractMultiPageTalendEditor) editor;
                    }
                }
            }
        }
        return null;
    }
}
