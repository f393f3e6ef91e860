// Stand-in for the host's job service, as far as the parts call it.
package org.talend.core.ui;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.properties.ProcessItem;

public interface IJobProviderService extends IService {

    /** Opens the job in its editor and returns the editor. */
    Object openJobItem(ProcessItem item);

    static IJobProviderService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(IJobProviderService.class) ? register.getService(IJobProviderService.class) : null;
    }
}
