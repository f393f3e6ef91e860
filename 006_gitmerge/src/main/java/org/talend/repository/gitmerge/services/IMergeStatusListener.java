/*
 * Callbacks fired when a merge starts and when it finishes.
 */
package org.talend.repository.gitmerge.services;

public interface IMergeStatusListener {

    public void onMergeStarting() throws Exception;

    public void onMergeFinished() throws Exception;

}
