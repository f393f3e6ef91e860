package org.talend.repository.remoteprovider.commits;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The changed files of a project sorted in groups: the main group holds the project file and the technical files,
 * the groups one item each. remainingStatusList holds the files not grouped yet.
 */
public class FileGroupHolder {

    public final String basePath;

    public CommitFileGroup mainGroup;

    public Collection<CommitFileGroup> groups = new ArrayList<CommitFileGroup>();

    public List<CommitStatus> remainingStatusList = new ArrayList<CommitStatus>();

    public FileGroupHolder(String basePath) {
        this.basePath = basePath;
    }
}
