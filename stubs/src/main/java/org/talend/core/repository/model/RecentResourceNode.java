// Stand-in for the host's record of a workspace file shown in the Recent view, with its last modification.
package org.talend.core.repository.model;

import org.eclipse.core.resources.IResource;

public class RecentResourceNode {

    private final IResource resource;

    private final long modifyDate;

    public RecentResourceNode(IResource resource, long modifyDate) {
        this.resource = resource;
        this.modifyDate = modifyDate;
    }

    public IResource getResource() {
        return resource;
    }

    public long getModifyDate() {
        return modifyDate;
    }
}
