package org.talend.repository.remoteprovider.commits;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The groups chosen for one commit, with the message and the revision properties of that commit.
 */
public class FileGroupCommitHolder {

    public List<CommitFileGroup> groups = new ArrayList<CommitFileGroup>();

    public String message;

    public Map<String, String> revProps;
}
