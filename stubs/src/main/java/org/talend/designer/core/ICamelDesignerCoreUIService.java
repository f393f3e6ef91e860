// Stand-in for the host's route designer service (a part that edits routes registers it).
package org.talend.designer.core;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.IService;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.repository.model.RepositoryNode;

public interface ICamelDesignerCoreUIService extends IService {

    boolean isInstanceofCamelRoutes(Item item);

    /** The editor input of the route (a job editor input). */
    Object getRouteEditorInput(ProcessItem processItem, boolean load, RepositoryNode node) throws PersistenceException;

    String getRouteEditorId(ProcessItem processItem);
}
