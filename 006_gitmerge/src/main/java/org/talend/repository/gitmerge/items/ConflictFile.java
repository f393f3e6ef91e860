/*
 * Holds the data for one conflicting path: its git stage state and commit status, and for the
 * self, self-parent and other side a File, an ITalendObjectId and an ICacheVersion. Identity rests
 * on the conflict path alone, so equals and hashCode ignore every other field. hasSelfVersion and
 * hasTheirVersion turn the status into whether each side exists, reading the stage state only when
 * the status is CONFLICTING.
 */
package org.talend.repository.gitmerge.items;

import java.io.File;

import org.eclipse.jgit.lib.IndexDiff.StageState;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.items.cache.ICacheVersion;

public class ConflictFile {

    /**
     * Read by hasSelfVersion and hasTheirVersion only when the commit status is CONFLICTING.
     */
    private StageState stageState;

    private CommitFileStatus commitFileStatus;

    private File selfVersionFile;

    private ITalendObjectId selfVersionObjectId;

    private ICacheVersion selfVersion;

    private File selfParentVersionFile;

    private ITalendObjectId selfParentVersionObjectId;

    private ICacheVersion selfParentVersion;

    private File othersVersionFile;

    private ITalendObjectId othersVersionObjectId;

    private ICacheVersion othersVersion;

    /**
     * Sole key for equals and hashCode; two instances with the same path are equal whatever their
     * other fields hold.
     */
    private String conflictPath;

    private ERepositoryObjectType repObjType;

    private String projectName;

    /**
     * Defaults to a both-modified conflict, so both sides report present until the state or status
     * is set.
     */
    public ConflictFile() {
        this.stageState = StageState.BOTH_MODIFIED;
        this.commitFileStatus = CommitFileStatus.CONFLICTING;
    }

    public File getSelfVersionFile() {
        return selfVersionFile;
    }

    public void setSelfVersionFile(File selfVersionFilePath) {
        this.selfVersionFile = selfVersionFilePath;
    }

    public File getOthersVersionFile() {
        return othersVersionFile;
    }

    public void setOthersVersionFile(File othersVersionFilePath) {
        this.othersVersionFile = othersVersionFilePath;
    }

    public StageState getConflictingStageState() {
        return stageState;
    }

    public void setConflictingStageState(StageState conflictType) {
        this.stageState = conflictType;
    }

    public String getConflictPath() {
        return conflictPath;
    }

    public void setConflictPath(String conflictPath) {
        this.conflictPath = conflictPath;
    }

    public ITalendObjectId getSelfVersionObjectId() {
        return selfVersionObjectId;
    }

    public void setSelfVersionObjectId(ITalendObjectId selfVersionObjectId) {
        this.selfVersionObjectId = selfVersionObjectId;
    }

    public ITalendObjectId getOthersVersionObjectId() {
        return othersVersionObjectId;
    }

    public void setOthersVersionObjectId(ITalendObjectId othersVersionObjectId) {
        this.othersVersionObjectId = othersVersionObjectId;
    }

    public File getSelfParentVersionFile() {
        return selfParentVersionFile;
    }

    public void setSelfParentVersionFile(File selfParentVersionFile) {
        this.selfParentVersionFile = selfParentVersionFile;
    }

    public ITalendObjectId getSelfParentVersionObjectId() {
        return selfParentVersionObjectId;
    }

    public void setSelfParentVersionObjectId(ITalendObjectId selfParentVersionObjectId) {
        this.selfParentVersionObjectId = selfParentVersionObjectId;
    }

    public ERepositoryObjectType getRepObjType() {
        return repObjType;
    }

    public void setRepObjType(ERepositoryObjectType repObjType) {
        this.repObjType = repObjType;
    }

    public ICacheVersion getSelfVersion() {
        return selfVersion;
    }

    public void setSelfVersion(ICacheVersion selfCacheVersion) {
        this.selfVersion = selfCacheVersion;
    }

    public ICacheVersion getSelfParentVersion() {
        return selfParentVersion;
    }

    public void setSelfParentVersion(ICacheVersion selfParentCacheVersion) {
        this.selfParentVersion = selfParentCacheVersion;
    }

    public ICacheVersion getOthersVersion() {
        return othersVersion;
    }

    public void setOthersVersion(ICacheVersion othersCacheVersion) {
        this.othersVersion = othersCacheVersion;
    }

    /**
     * For CONFLICTING it goes by stage state, e.g. ADDED_BY_THEM gives false and BOTH_ADDED true;
     * otherwise by status, e.g. MISSING gives false and UNTRACKED true. Unlisted values throw
     * UnsupportedOperationException, and a null status throws NullPointerException at the switch.
     */
    public boolean hasSelfVersion() {
        CommitFileStatus cfs = getCommitFileStatus();
        if (cfs == CommitFileStatus.CONFLICTING) {
            switch (getConflictingStageState()) {
            case BOTH_DELETED:
            case ADDED_BY_THEM:
            case DELETED_BY_US:
                return false;
            case ADDED_BY_US:
            case DELETED_BY_THEM:
            case BOTH_ADDED:
            case BOTH_MODIFIED:
                return true;
            default:
                throw new UnsupportedOperationException();
            }
        } else {
            switch (cfs) {
            case MISSING:
            case MISSING_AND_CHANGED:
                return false;
            case MODIFIED:
            case MODIFIED_AND_CHANGED:
            case MODIFIED_AND_ADDED:
            case UNTRACKED:
                return true;
            default:
                // Second switch covers the remaining statuses: ADDED and CHANGED keep a local
                // copy, REMOVED does not.
                switch (cfs) {
                case ADDED:
                case CHANGED:
                    return true;
                case REMOVED:
                    return false;
                default:
                    throw new UnsupportedOperationException();
                }
            }
        }
    }

    /**
     * Mirror of hasSelfVersion for the other side, e.g. DELETED_BY_US gives true, UNTRACKED and
     * ADDED give false, REMOVED gives true; unlisted values throw UnsupportedOperationException.
     */
    public boolean hasTheirVersion() {
        CommitFileStatus cfs = getCommitFileStatus();
        if (cfs == CommitFileStatus.CONFLICTING) {
            switch (getConflictingStageState()) {
            case BOTH_DELETED:
            case ADDED_BY_US:
            case DELETED_BY_THEM:
                return false;
            case ADDED_BY_THEM:
            case DELETED_BY_US:
            case BOTH_ADDED:
            case BOTH_MODIFIED:
                return true;
            default:
                throw new UnsupportedOperationException();
            }
        } else {
            switch (cfs) {
            case MISSING:
            case MISSING_AND_CHANGED:
            case MODIFIED:
            case MODIFIED_AND_CHANGED:
            case MODIFIED_AND_ADDED:
                return true;
            case UNTRACKED:
                return false;
            default:
                switch (cfs) {
                case ADDED:
                    return false;
                case CHANGED:
                case REMOVED:
                    return true;
                default:
                    throw new UnsupportedOperationException();
                }
            }
        }
    }

    /**
     * Hashes only conflictPath to stay consistent with equals; a null path hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((conflictPath == null) ? 0 : conflictPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ConflictFile other = (ConflictFile) obj;
        if (conflictPath == null) {
            if (other.conflictPath != null)
                return false;
        } else if (!conflictPath.equals(other.conflictPath))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Shows only the path and repository object type.
        return "ConflictFile [" + conflictPath + ", " + repObjType + "]";
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public CommitFileStatus getCommitFileStatus() {
        return commitFileStatus;
    }

    public void setCommitFileStatus(CommitFileStatus commitFileStatus) {
        this.commitFileStatus = commitFileStatus;
    }

}
