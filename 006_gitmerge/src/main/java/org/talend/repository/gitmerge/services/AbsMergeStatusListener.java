package org.talend.repository.gitmerge.services;

/**
 * No-op default listener; subclasses override only the callbacks they need.
 */
public class AbsMergeStatusListener implements IMergeStatusListener {

    public void onMergeStarting() throws Exception {
        // sub-classes should override the action
    }

    public void onMergeFinished() throws Exception {
        // sub-classes should override the action
    }

}
