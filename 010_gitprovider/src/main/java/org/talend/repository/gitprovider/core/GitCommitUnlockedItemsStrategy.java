/*
 * Builds the file groups to commit so that locked items are left out, and wraps the compute and
 * commit phases with relationship checks. When a work unit forces a transaction, the parent's
 * unfiltered holder is used. Otherwise each group is sorted into technical or standard-unlocked
 * lists, and locked groups only set a flag. Each before-hook computes groups, stores them and a
 * fresh relations map on a result, and runs checkRelationshipsBefore. The matching after-hook
 * reads that same result back for checkRelationshipsAfter, so before must run first with the
 * result handed on. During a merge all four hooks skip the checks.
 */
package org.talend.repository.gitprovider.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.relationship.Relation;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.remoteprovider.RemoteCommitAbstractStrategy;
import org.talend.repository.remoteprovider.commits.CommitFileGroup;
import org.talend.repository.remoteprovider.commits.FileGroupCommitHolder;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;

public class GitCommitUnlockedItemsStrategy extends GitCommitAbstractStrategy {

    /**
     * Main group, groups without a property and unlocked job or joblet doc groups; rebuilt on each
     * createFileGroupHolder call.
     */
    private List<CommitFileGroup> technicalGroups;

    /**
     * Unlocked groups with a property whose item type is not a doc type; rebuilt on each
     * createFileGroupHolder call.
     */
    private List<CommitFileGroup> standardUnlocked;

    /**
     * Cleared at the start of each filtering pass and set once any group with a property is found
     * locked.
     */
    boolean haveAnyLockedItem = false;

    public GitCommitUnlockedItemsStrategy(GitRepositoryFactory svnRepositoryFactory, IProject eclipseProject) {
        super(svnRepositoryFactory, eclipseProject);
    }

    @Override
    protected boolean useSelection() {
        return false;
    }

    @Override
    public FileGroupCommitHolder createFileGroupHolder(FileGroupHolder fileGroupHolder, RepositoryWorkUnit workUnit) {
        // Calls the parent's single-argument implementation, so no group is dropped for being
        // locked.
        if (workUnit.isForceTransaction()) {
            // no filter, sync all files.
            return super.createFileGroupHolder(fileGroupHolder);
        } else {
            // Dispatches to this class's override, which filters by lock state.
            return createFileGroupHolder(fileGroupHolder);
        }
    }

    @Override
    public FileGroupCommitHolder createFileGroupHolder(FileGroupHolder fileGroupHolder) {
        FileGroupCommitHolder fileGroupCommitHolder = new FileGroupCommitHolder();

        // The fields are reused across calls, so they must be reset or groups from an earlier pass
        // would leak into this one.
        haveAnyLockedItem = false;

        technicalGroups = new ArrayList<CommitFileGroup>();
        standardUnlocked = new ArrayList<CommitFileGroup>();

        if (fileGroupHolder.mainGroup != null) {
            technicalGroups.add(fileGroupHolder.mainGroup);
        }

        for (CommitFileGroup fileGroup : fileGroupHolder.groups) {
            filterUnlocedCommitGroup(fileGroup);
        }

        // Technical groups always come first. Example: main group plus one locked job gives only
        // the main group; with no groups at all the holder stays empty.
        if (standardUnlocked.size() > 0) {
            fileGroupCommitHolder.groups.addAll(technicalGroups);
            fileGroupCommitHolder.groups.addAll(standardUnlocked);
        } else if (technicalGroups.size() > 0) {
            fileGroupCommitHolder.groups.addAll(technicalGroups);
        }

        return fileGroupCommitHolder;
    }

    /**
     * Locked groups are dropped entirely. Unlocked JOB_DOC or JOBLET_DOC groups join the technical
     * list, and groups with no property count as technical files.
     */
    private void filterUnlocedCommitGroup(CommitFileGroup fileGroup) {
        boolean unlocked = false;
        if (fileGroup.property != null) {
            unlocked = !isLocked(fileGroup);
            if (unlocked) {
                ERepositoryObjectType type = ERepositoryObjectType.getItemType(fileGroup.property.getItem());
                if (type == ERepositoryObjectType.JOB_DOC || type == ERepositoryObjectType.JOBLET_DOC) {
                    technicalGroups.add(fileGroup);
                } else {
                    standardUnlocked.add(fileGroup);
                }
            } else {
                haveAnyLockedItem = true;
            }
        } else {
            technicalGroups.add(fileGroup); // technical files
        }
    }

    @Override
    public RemoteCommitAbstractStrategy.BeforeComputeResult beforeComputeFileGroups() throws PersistenceException {
        // The parent result may be null, and during a merge it is returned as is, possibly null.
        RemoteCommitAbstractStrategy.BeforeComputeResult result = super.beforeComputeFileGroups();
        try {
            if (getGitCommitHelper().getGitHandler().isMerging()) {
                return result;
            }
        } catch (Exception e1) {
            throw new PersistenceException(e1);
        }
        // A result object is needed to carry the group holder and relations map to
        // afterComputeFileGroups.
        if (result == null) {
            result = new RemoteCommitAbstractStrategy.BeforeComputeResult();
        }
        // The cast picks the Collection overload for a null argument.
        FileGroupHolder groupHolder = getGitCommitHelper().computeFileGroups((Collection<String>) null);
        result.setGroupHolder(groupHolder);
        try {
            // The map is attached before checkRelationshipsBefore fills it, so
            // afterComputeFileGroups sees the filled map.
            Map<CommitFileGroup, Set<Relation>> targetRelationsMap = new HashMap<CommitFileGroup, Set<Relation>>();
            result.setTargetRelationsMap(targetRelationsMap);

            checkRelationshipsBefore(groupHolder, targetRelationsMap);
        } catch (PersistenceException e) {
            // Callers only ever see PersistenceException: it is rethrown unchanged and anything
            // else is wrapped.
            throw e; // simply throw again.
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
        return result;
    }

    @Override
    public void afterComputeFileGroups(BeforeComputeResult beforeComputeResult) throws PersistenceException {
        // The parent hook runs even when no before-result exists.
        super.afterComputeFileGroups(beforeComputeResult);
        if (beforeComputeResult == null) {
            return;
        }
        try {
            if (getGitCommitHelper().getGitHandler().isMerging()) {
                return;
            }
        } catch (Exception e1) {
            throw new PersistenceException(e1);
        }
        try {
            FileGroupHolder groupHolder = beforeComputeResult.getGroupHolder();
            checkRelationshipsAfter(groupHolder, beforeComputeResult.getTargetRelationsMap());
        } catch (PersistenceException e) {
            throw e; // simply throw again.
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    protected RemoteCommitAbstractStrategy.BeforeCommitResult beforeCommit(Collection<String> filesToCommit)
            throws PersistenceException {
        // Same flow as beforeComputeFileGroups, but here the result is created before the merge
        // check, so it is never null, and groups come from filesToCommit.
        RemoteCommitAbstractStrategy.BeforeCommitResult result = super.beforeCommit(filesToCommit);
        if (result == null) {
            result = new RemoteCommitAbstractStrategy.BeforeCommitResult();
        }
        try {
            if (getGitCommitHelper().getGitHandler().isMerging()) {
                return result;
            }
        } catch (Exception e1) {
            throw new PersistenceException(e1);
        }
        FileGroupHolder groupHolder = getGitCommitHelper().computeFileGroups(filesToCommit);
        result.setGroupHolder(groupHolder);
        try {
            Map<CommitFileGroup, Set<Relation>> targetRelationsMap = new HashMap<CommitFileGroup, Set<Relation>>();
            result.setTargetRelationsMap(targetRelationsMap);

            checkRelationshipsBefore(groupHolder, targetRelationsMap);
        } catch (PersistenceException e) {
            throw e; // simply throw again.
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
        return result;
    }

    @Override
    protected void afterCommit(RemoteCommitAbstractStrategy.BeforeCommitResult beforeCommitResult) throws PersistenceException {
        // Mirrors afterComputeFileGroups, reading the holder and relations map stored by
        // beforeCommit.
        super.afterCommit(beforeCommitResult);
        if (beforeCommitResult == null) {
            return;
        }
        try {
            if (getGitCommitHelper().getGitHandler().isMerging()) {
                return;
            }
        } catch (Exception e1) {
            throw new PersistenceException(e1);
        }
        try {
            FileGroupHolder groupHolder = beforeCommitResult.getGroupHolder();
            checkRelationshipsAfter(groupHolder, beforeCommitResult.getTargetRelationsMap());
        } catch (PersistenceException e) {
            throw e; // simply throw again.
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
    }

}
