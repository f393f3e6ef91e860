/*
 * Snapshot of the current project's Git state that a navigator shows, plus the list of action
 * classes offered for that state. The constructor resolves the main project branch and strips its
 * prefix. It then sets the flags in priority order: tag, read-only mode, merge in progress, and
 * finally local changes and remote tracking. Early returns mean a higher state leaves the lower
 * flags false. getActions reads the flags in the same order to choose the buttons.
 */
package org.talend.repository.gitprovider.ui.navigator;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.eclipse.egit.ui.internal.GitLabels;
import org.eclipse.jface.action.Action;
import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.Repository;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.action.FetchAction;
import org.talend.repository.gitprovider.ui.action.PublishBranchAction;
import org.talend.repository.gitprovider.ui.action.PullAndMergeAction;
import org.talend.repository.gitprovider.ui.action.PushAction;
import org.talend.repository.gitprovider.ui.action.ShowStagingViewAction;
import org.talend.repository.gitprovider.ui.action.SwitchToMergePerspectiveAction;

class GitTrackingStatus {

    private boolean tag;

    private boolean readonly;

    private boolean conflicting;

    private boolean modified;

    private boolean linked;

    private boolean ahead;

    private boolean behind;

    private String formattedTrackingStatus = "";

    private String currentBranch;

    private GitHandler gitHandler;

    /**
     * Read once when the status is built; the branch name and the handler both come from this
     * project.
     */
    private Project project = ProjectManager.getInstance().getCurrentProject();

    Repository repository;

    GitTrackingStatus(Repository repository, IndexDiffData indexDiffData) {
        currentBranch = ProjectManager.getInstance().getMainProjectBranch(project);
        // Strips the ref kind: "branches/feature" becomes "feature", and "tags/v1" becomes "v1"
        // with tag set.
        if (currentBranch.startsWith("branches/")) {
            currentBranch = StringUtils.substringAfter(currentBranch, "branches/");
        } else if (currentBranch.startsWith("tags/")) {
            currentBranch = StringUtils.substringAfter(currentBranch, "tags/");
            tag = true;
        }
        gitHandler = GitHandlerFactory.getHandler(project);
        // Each early return leaves the later flags false and formattedTrackingStatus empty, so
        // getActions never sees, for example, modified on a tag.
        try {
            if (tag) {
                return;
            }
            if (gitHandler.getMode() == GitHandler.READONLY_MODE) {
                readonly = true;
                return;
            }
            if (gitHandler.isMerging()) {
                conflicting = gitHandler.isMerging();
                return;
            }
            // A null diff, as passed by the factory's fallback status, counts as no local changes.
            if (indexDiffData != null) {
                modified = indexDiffData.hasChanges();
            }
            BranchTrackingStatus branchTrackingStatus = BranchTrackingStatus.of(repository, currentBranch);
            // if remote branch has been deleted, branchTrackingStatus would be null
            if (branchTrackingStatus != null) {
                linked = StringUtils.isNotBlank(branchTrackingStatus.getRemoteTrackingBranch());
                // Counts become flags only; a branch that is both ahead and behind sets both.
                ahead = branchTrackingStatus.getAheadCount() != 0;
                behind = branchTrackingStatus.getBehindCount() != 0;
                // The leading space lets callers append the text directly after the branch name.
                formattedTrackingStatus = " " + GitLabels.formatBranchTrackingStatus(branchTrackingStatus);
            }
        } catch (Exception e) {
            // Failures are logged, and the status keeps whatever flags were already set.
            ExceptionHandler.process(e);
        }
    }

    public Project getProject() {
        return project;
    }

    public GitHandler getGitHandler() {
        return gitHandler;
    }

    public String getCurrentBranch() {
        return currentBranch;
    }

    boolean isLinked() {
        return linked;
    }

    boolean isModifed() {
        return modified;
    }

    boolean isAhead() {
        return ahead;
    }

    boolean isBehind() {
        return behind;
    }

    public boolean isConflicting() {
        return conflicting;
    }

    public boolean isTag() {
        return tag;
    }

    public boolean isReadonly() {
        return readonly;
    }

    String getFormattedTrackingStatus() {
        return formattedTrackingStatus;
    }

    /**
     * Precedence matches the constructor. For a linked branch: modified and only ahead gives
     * staging, push, fetch, pull; modified and behind drops push; clean and behind puts pull
     * first, even when also ahead; clean and only ahead puts push first. An unlinked branch only
     * offers publish, with staging first when modified.
     */
    List<Class<? extends Action>> getActions() {
        if (tag) {
            return List.of(FetchAction.class);
        }
        if (readonly) {
            return List.of(FetchAction.class, PullAndMergeAction.class);
        }
        if (conflicting) {
            return List.of(SwitchToMergePerspectiveAction.class);
        }

        if (!linked) {
            if (modified) {
                return List.of(ShowStagingViewAction.class, PublishBranchAction.class);
            } else {
                return List.of(PublishBranchAction.class);
            }
        }

        if (modified) {
            if (ahead && !behind) {
                return List.of(ShowStagingViewAction.class, PushAction.class, FetchAction.class, PullAndMergeAction.class);
            } else {
                return List.of(ShowStagingViewAction.class, FetchAction.class, PullAndMergeAction.class);
            }
        } else {
            if (behind) {
                return List.of(PullAndMergeAction.class, FetchAction.class);
            }
            if (ahead) {
                return List.of(PushAction.class, FetchAction.class, PullAndMergeAction.class);
            }
            return List.of(FetchAction.class, PullAndMergeAction.class);
        }
    }
}
