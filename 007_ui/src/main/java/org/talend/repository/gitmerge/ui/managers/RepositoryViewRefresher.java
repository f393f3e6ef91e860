/*
 * Reads the current project's Git index diff, sorts each file path into a removed set or a changed
 * set, and passes the paths to refresh to the repository factory through the project's Git
 * handler. The field keeps the paths notified on the previous call, so each call also notifies
 * earlier paths that were not reported as removed, for example paths that are no longer changed.
 */
package org.talend.repository.gitmerge.ui.managers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.ui.PlatformUI;
import org.talend.commons.CommonsPlugin;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.ui.commit.IndexDiffDataCommitInfo;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;

/**
 * Update the Repository View icon with Git state.
 * 
 */
public class RepositoryViewRefresher {

    /**
     * Paths passed to notifyStatusToRepository on the last successful call of this instance, minus
     * any later reported as removed.
     */
    private Collection<String> alreadyRefreshedList = new HashSet<String>();

    public void refreshChangedNodes() {

        // work only in UI non-headless mode
        if (CommonsPlugin.isHeadless()) {
            // All three guards return before the field is touched, so the saved list stays as it
            // was.
            return;
        }
        if (!ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
            return;
        }
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }

        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        try {
            IndexDiffDataCommitInfo diffInfo = new IndexDiffDataCommitInfo(handler.getIndexDiffCacheEntry().getIndexDiff());
            // Entries from the true-flag map overwrite false-flag entries for the same path.
            Map<String, CommitFileStatus> fileStatusMap = diffInfo.buildFileStatusMap(false);
            // merge changes in file map
            fileStatusMap.putAll(diffInfo.buildFileStatusMap(true));

            Collection<String> changedList = new HashSet<String>();
            Collection<String> removedList = new HashSet<String>();
            fileStatusMap.entrySet().forEach(entry -> {
                String key = entry.getKey();
                switch (entry.getValue()) {
                case MISSING:
                case MISSING_AND_CHANGED:
                case REMOVED:
                    removedList.add(key);
                    break;
                case ADDED:
                case CHANGED:
                case CONFLICTING:
                case MODIFIED:
                case UNTRACKED:
                // Any status not listed, including values added to the enum later, counts as
                // changed.
                default:
                    changedList.add(key);
                }
            });

            // removed nodes need no special refresh
            alreadyRefreshedList.removeAll(removedList);

            // clean already refreshed list
            changedList.removeAll(alreadyRefreshedList);
            alreadyRefreshedList.removeAll(changedList);
            // keep the difference to refresh
            changedList.addAll(alreadyRefreshedList);

            // Sends the new changes plus the saved paths that were not removed, for example saved
            // {a,b}, now only c changed, sends {a,b,c}.
            handler.getGitRepositoryFactory().notifyStatusToRepository(changedList);

            // update the saved list
            alreadyRefreshedList.clear();
            alreadyRefreshedList.addAll(changedList);
        } catch (Exception e) {
            // On failure the saved list is left unchanged if the error happens before it is
            // cleared.
            e.printStackTrace();
        }

    }
}
