package org.talend.repository.gitmerge.ui.managers;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.talend.core.repository.utils.XmiResourceManager;

/**
 * The resource manager of one side of a compare editor: it reads and saves the items in the resource set it is given
 * (the workspace one for our side).
 */
public class ConflictsXmiResourceManager extends XmiResourceManager {

    public ConflictsXmiResourceManager(ResourceSet resourceSet) {
        setConflictResourceSet(resourceSet);
    }

    public void setConflictResourceSet(ResourceSet resourceSet) {
        this.resourceSet = resourceSet;
    }
}
