package org.talend.repository.remoteprovider.commits;

import java.util.ArrayList;
import java.util.Collection;

import org.talend.core.model.properties.Property;

/**
 * The files committed together: the main file (the .properties file of an item) and its associated files. The
 * property is null for a group of technical files.
 */
public class CommitFileGroup {

    public Property property;

    public CommitStatus mainCommitStatus;

    public Collection<CommitStatus> associatedCommitStatus = new ArrayList<CommitStatus>();
}
