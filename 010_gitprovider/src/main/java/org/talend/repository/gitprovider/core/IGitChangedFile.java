package org.talend.repository.gitprovider.core;

import java.util.Collection;
import java.util.Set;

/**
 * A file changed by a pull, as handed to the pulled-event listeners.
 */
public interface IGitChangedFile {

    String getOldFilePath();

    String getNewFilePath();

    EGitChangeType getChangeType();

    String getProjectTechnicalLabel();

    /**
     * Paths of the copies kept of the file before it was merged.
     */
    Set<String> getBackupedFilePaths();

    void addBackupedFilePaths(Collection<String> tempFilePaths);

}
