package org.talend.repository.gitmerge.services;

/**
 * Callbacks in order: start, conflict files generated, then resolved or cancelled.
 */
public interface IConflictResolvedAction {

    /**
     * once the resolve has been started
     */
    public void onConflictResolveStart() throws Exception;

    /**
     * when the conflict files generated
     */
    public void onConflictFilesGenerated() throws Exception;
    
    /**
     * when conflict resolution is done or canceled
     */
    public void onConflictResolved(AbstractMergeResult mergeResult) throws Exception;

}
