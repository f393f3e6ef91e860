/*
 * Mutable holder that pairs a JGit MergeResult with a local branch name, a merged branch name and
 * an update flag; every field can be replaced through its setter after construction.
 */
package org.talend.repository.gitmerge;

import org.eclipse.jgit.api.MergeResult;

public class MergeInfo {

    private MergeResult mergeResult;

    private String localBranchName;

    private String mergedBranchName;

    private boolean isUpdate;

    /**
     * The localBranch and mergedBranch arguments fill localBranchName and mergedBranchName; no
     * argument is checked, so nulls are stored as given.
     */
    public MergeInfo(MergeResult mergeResult, String localBranch, String mergedBranch, boolean isUpdate) {
        this.mergeResult = mergeResult;
        this.localBranchName = localBranch;
        this.mergedBranchName = mergedBranch;
        this.isUpdate = isUpdate;
    }

    public MergeResult getMergeResult() {
        return this.mergeResult;
    }

    public void setMergeResult(MergeResult mergeResult) {
        this.mergeResult = mergeResult;
    }

    public String getLocalBranchName() {
        return this.localBranchName;
    }

    public void setLocalBranchName(String localBranchName) {
        this.localBranchName = localBranchName;
    }

    public String getMergedBranchName() {
        return this.mergedBranchName;
    }

    public void setMergedBranchName(String mergedBranchName) {
        this.mergedBranchName = mergedBranchName;
    }

    public boolean isUpdate() {
        return this.isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

}
