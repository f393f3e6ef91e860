// Stand-in for the host's joblet service, as far as the parts call it.
package org.talend.core.ui;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.Property;

public interface IJobletProviderService extends IService {

    boolean isJobletComponent(INode node);

    /** The property of the joblet item a joblet node runs. */
    Property getJobletComponentItem(INode node);

    /** Opens the joblet in its editor and returns the editor. */
    org.eclipse.ui.IEditorPart openJobletItem(JobletProcessItem item);

    /** Reloads the joblet components of the palette from the repository. */
    void loadComponentsFromProviders();

    static IJobletProviderService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(IJobletProviderService.class) ? register.getService(IJobletProviderService.class)
                : null;
    }

    /** The editor input of the joblet (a job editor input), of its latest version or not, read-only or not. */
    Object getJobletProcessEditorInput(JobletProcessItem item, boolean load, Boolean lastVersion, Boolean readOnly,
            Object repositoryNode) throws org.talend.commons.exception.PersistenceException;
}
