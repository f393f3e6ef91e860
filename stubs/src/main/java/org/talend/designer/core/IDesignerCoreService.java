// Stand-in for the host's designer service, as far as the parts call it.
package org.talend.designer.core;

import org.eclipse.jface.action.IAction;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;

public interface IDesignerCoreService extends IService {

    /** The job of a stored job or joblet item, loaded as the designer would open it; null for other items. */
    IProcess getProcessFromItem(Item item);

    /** The repository action that creates a new job (a joblet's process when fromJoblet). */
    IAction getCreateProcessAction(boolean fromJoblet);

    /** Sets the repository viewers of the designer up again (after the project changed). */
    void initRepoViewers();

    /** A node of the component (of that category) in a job of its own, as a reference for schema dialogs. */
    INode getRefrenceNode(String componentName, String category);

    static IDesignerCoreService get() {
        return GlobalServiceRegister.getDefault().getService(IDesignerCoreService.class);
    }
}
