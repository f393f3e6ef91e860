/*
 * Service contract for the merge user interface. It covers applying both version files, resolving
 * conflicts into an AbstractMergeResult and reporting merge state. It also covers switching
 * perspective, managing merge status listeners and refreshing or showing the staging view.
 */
package org.talend.repository.gitmerge.services;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.repository.gitmerge.MergeInfo;
import org.talend.repository.remoteprovider.RemoteHandler;

public interface IGitMergeUIService extends IService {

    public void applyBothVersionFiles(final RemoteHandler remoteHandler, final MergeInfo mergeInfo,
            final IProgressMonitor getMonitor) throws Exception;

    public AbstractMergeResult resolveConflicts(final RemoteHandler remoteHandler, final MergeInfo mergeInfo);

    public boolean isMerging() throws Exception;

    public void switchToMergePerspective() throws Exception;

    public void addMergeStatusListener(IMergeStatusListener listener);

    public boolean removeMergeStatusListener(final IMergeStatusListener listener);
    
    /**
     * Looks the service up in the global service register on each call and returns null when none
     * is registered, so callers must check for null before use.
     */
    public static IGitMergeUIService get() {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IGitMergeUIService.class)) {
            final IGitMergeUIService mergeUIService = (IGitMergeUIService) GlobalServiceRegister.getDefault().getService(
                    IGitMergeUIService.class);
            return mergeUIService;
        }
        return null;
    }
    
    public void refreshStagingView();
    
    /**
     * For Git Staging View
     * @param input the file to show and scroll to, or null to just show the view
     */
    public void showStagingView(Object input);
}
