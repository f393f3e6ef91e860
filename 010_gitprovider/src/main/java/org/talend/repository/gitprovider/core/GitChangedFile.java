/*
 * Describes one changed repository file by its old and new paths, a change type that starts as
 * MODIFY, an optional project label, and a set of backup file paths that callers can only add to.
 * Equality and hash code use only the two paths, so instances that differ only in change type,
 * label or backups are equal and collapse to one entry in a HashSet.
 */
package org.talend.repository.gitprovider.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GitChangedFile implements IGitChangedFile {

    private String oldFilePath;

    private String newFilePath;
    
    private String projectTechnicalLabel;
    
    /**
     * getBackupedFilePaths returns this set itself, so changes a caller makes to it change this
     * object.
     */
    private Set<String> tempFilePaths = new HashSet<String>();

    private EGitChangeType changeType = EGitChangeType.MODIFY;

    public GitChangedFile(String oldFilePath, String newFilePath) {
        this.oldFilePath = oldFilePath;
        this.newFilePath = newFilePath;
    }

    public String getOldFilePath() {
        return oldFilePath;
    }

    public void setOldFilePath(String oldFilePath) {
        this.oldFilePath = oldFilePath;
    }

    public String getNewFilePath() {
        return newFilePath;
    }

    public void setNewFilePath(String newFilePath) {
        this.newFilePath = newFilePath;
    }

    public EGitChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(EGitChangeType changeType) {
        this.changeType = changeType;
    }
    
    public String getProjectTechnicalLabel() {
		return projectTechnicalLabel;
	}

	public void setProjectTechnicalLabel(String projectTechnicalLabel) {
		this.projectTechnicalLabel = projectTechnicalLabel;
	}

	/**
	 * Built from both paths, with null counting as 0; it must use the same fields as equals, or
	 * hashed collections would lose entries.
	 */
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((newFilePath == null) ? 0 : newFilePath.hashCode());
        result = prime * result + ((oldFilePath == null) ? 0 : oldFilePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        GitChangedFile other = (GitChangedFile) obj;
        if (newFilePath == null) {
            if (other.newFilePath != null) {
                return false;
            }
        } else if (!newFilePath.equals(other.newFilePath)) {
            return false;
        }
        if (oldFilePath == null) {
            if (other.oldFilePath != null) {
                return false;
            }
        } else if (!oldFilePath.equals(other.oldFilePath)) {
            return false;
        }
        return true;
    }

	@Override
	public Set<String> getBackupedFilePaths() {
		return tempFilePaths;
	}

	@Override
	public void addBackupedFilePaths(Collection<String> tempFilePaths) {
		this.tempFilePaths.addAll(tempFilePaths);
	}

}
