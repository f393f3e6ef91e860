/*
 * Declares access to a JGit Repository and to a map from path strings to ITalendObjectId, built
 * for a given collection of conflict paths under a progress monitor and failing with
 * CommitException.
 */
package org.talend.repository.gitmerge.items;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.talend.repository.gitmerge.exceptions.CommitException;

public interface ITalendRevCommit {

    public Repository getRepository() throws Exception;

    public Map<String, ITalendObjectId> getObjectMap(IProgressMonitor monitor, Collection<String> conflictPaths)
            throws CommitException;

}
