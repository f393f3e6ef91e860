// Stand-in for the host's route designer service (a part that edits routes registers it).
package org.talend.designer.core;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.IService;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;

public interface ICamelDesignerCoreUIService extends IService {

    boolean isInstanceofCamelRoutes(Item item);

    String getRouteEditorId(ProcessItem processItem);

    /** The editor input of the route (a job editor input), of its latest version or not. */
    Object getRouteEditorInput(ProcessItem processItem, boolean load, Boolean lastVersion) throws PersistenceException;
}
