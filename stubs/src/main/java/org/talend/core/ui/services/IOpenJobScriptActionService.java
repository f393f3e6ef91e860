// Stand-in for the host's service of the job script editors; a part that edits job scripts registers it.
package org.talend.core.ui.services;

import org.eclipse.ui.IEditorPart;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface IOpenJobScriptActionService extends IService {

    /** @return true when the editor is one of job scripts and was set so */
    boolean setEditorReadonly(IEditorPart editorPart, boolean readonly);

    /** The registered service, or null when none is. */
    static IOpenJobScriptActionService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        if (register.isServiceRegistered(IOpenJobScriptActionService.class)) {
            return register.getService(IOpenJobScriptActionService.class);
        }
        return null;
    }
}
