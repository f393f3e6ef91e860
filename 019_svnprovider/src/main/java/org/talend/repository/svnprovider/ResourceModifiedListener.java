/*
 * Keeps one flag that workspace change events set when any delta touches a file; only
 * resetModifiedFilesFlag clears it, so hasModifiedFiles answers for the whole time since the last
 * reset.
 */
package org.talend.repository.svnprovider;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

/**
 * Records whether any file of the workspace was added, removed or changed since the last reset.
 */
public class ResourceModifiedListener implements IResourceChangeListener {

    /**
     * Volatile, so a flag set on the thread that delivers resource events is seen by a thread
     * calling hasModifiedFiles.
     */
    private volatile boolean modifiedFiles;

    public void resetModifiedFilesFlag() {
        modifiedFiles = false;
    }

    public boolean hasModifiedFiles() {
        return modifiedFiles;
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        IResourceDelta delta = event.getDelta();
        // Once set, the flag stays true until reset, so later events are skipped without walking
        // their delta.
        if (delta == null || modifiedFiles) {
            return;
        }
        try {
            delta.accept(d -> {
                if (d.getResource().getType() == IResource.FILE) {
                    modifiedFiles = true;
                }
                // Returning false stops the visitor from descending once a file has been found;
                // folders and projects alone never set the flag.
                return !modifiedFiles;
            });
        } catch (CoreException e) {
            // If the walk fails, the change is counted as a modification instead of being lost.
            modifiedFiles = true;
        }
    }
}
