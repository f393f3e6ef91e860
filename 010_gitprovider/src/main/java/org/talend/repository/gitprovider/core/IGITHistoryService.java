package org.talend.repository.gitprovider.core;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.talend.core.IService;
import org.talend.core.model.repository.IRepositoryViewObject;

/**
 * Restores an item that is no job or joblet to a commit of its history. Registered as a service by
 * the part that handles such items.
 */
public interface IGITHistoryService extends IService {

    void handleGITHistoryCheckout(IRepositoryViewObject repositoryObject, List<IResource> affectedResources,
            String commitId, boolean doCheckout);

}
