// Stand-in for the data-quality repository service interface of the host: data quality is not installed here, so
// no such service is registered.
package org.talend.core;

import org.talend.core.runtime.Listener.IEventListener;

public interface ITDQRepositoryService extends IService {

    /** Opens the new-analysis wizard; the dialog's return code. */
    int createNewAnalysis(boolean fromWelcome, IEventListener listener);

    /** The open data-quality editor of the item, or null. */
    org.eclipse.ui.IEditorPart getDQEditor(org.talend.core.model.properties.Item item);

    /** Shows the data-quality repository again. */
    void refresh();

    /** The registered service, or null. */
    static ITDQRepositoryService get() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(ITDQRepositoryService.class) ? register.getService(ITDQRepositoryService.class)
                : null;
    }
}
