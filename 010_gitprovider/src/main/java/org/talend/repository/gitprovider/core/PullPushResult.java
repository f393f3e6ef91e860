/*
 * Bundles the outcome of a push for whoever runs it; each field is filled through its setter, and
 * nothing is checked or computed here.
 */
package org.talend.repository.gitprovider.core;

import org.eclipse.jgit.transport.PushResult;

/**
 * The results of a push, with the pull and the merges done between its rejected attempts.
 */
public class PullPushResult {

    private Iterable<PushResult> pushResults;

    private PullResult pullResult;

    /**
     * Starts as an empty collector so merges can be added at once, while the push and pull results
     * stay null until set.
     */
    private MultipleMergeResult multipleMergeResult = new MultipleMergeResult();

    public Iterable<PushResult> getPushResults() {
        return pushResults;
    }

    public void setPushResults(Iterable<PushResult> pushResults) {
        this.pushResults = pushResults;
    }

    public PullResult getPullResult() {
        return pullResult;
    }

    public void setPullResult(PullResult pullResult) {
        this.pullResult = pullResult;
    }

    public MultipleMergeResult getMultipleMergeResult() {
        return multipleMergeResult;
    }

    public void setMultipleMergeResult(MultipleMergeResult multipleMergeResult) {
        this.multipleMergeResult = multipleMergeResult;
    }

}
