// Stand-in for the host's job service: opens a job in the job editor of the workbench (the stand-in registered under
// the host's editor id).
package org.talend.core.ui;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.ui.MultiPageTalendEditor;
import org.talend.designer.core.utils.RepositoryEditorUtils;

public class JobProviderService implements IJobProviderService {

    /** The editor of the job (the one already open on it, else a new one); null without a window or when it fails. */
    @Override
    public Object openJobItem(ProcessItem item) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null || window.getActivePage() == null) {
            return null;
        }
        try {
            return window.getActivePage().openEditor(RepositoryEditorUtils.getProcessItemEditorInput(item, true),
                    MultiPageTalendEditor.ID, true);
        } catch (PersistenceException | PartInitException e) {
            ExceptionHandler.process(e);
            return null;
        }
    }
}
