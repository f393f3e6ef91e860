package org.talend.repository.gitmerge.ui.commit;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.egit.core.op.CommitOperation;
import org.eclipse.egit.ui.internal.push.PushMode;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.items.AbstractCommitUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.managers.CommitManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitprovider.core.GitHandler;

/**
 * Commits the items chosen in the staging view: the files of the items to add are staged, those of the items to
 * remove are removed from the index, the commit is made, then pushed to the upstream branch when asked to.
 */
public class CommitAndPushJob extends Job {

    private final CommitManager commitManager;

    private final CommitOperation commitOperation;

    private final Set<String> addPaths = new LinkedHashSet<>();

    private final Set<String> removePaths = new LinkedHashSet<>();

    private PushMode pushMode;

    private Consumer<IJobChangeEvent> afterJob;

    public CommitAndPushJob(CommitManager commitManager, CommitOperation commitOperation) {
        super(Messages.getString("CommitAndPushJob.name")); //$NON-NLS-1$
        this.commitManager = commitManager;
        this.commitOperation = commitOperation;
    }

    public CommitAndPushJob addToIndex(Set<AbstractCommitUIItem> items) {
        addPaths.addAll(getPaths(items));
        return this;
    }

    public CommitAndPushJob removeFromIndex(Set<AbstractCommitUIItem> items) {
        removePaths.addAll(getPaths(items));
        return this;
    }

    /** Pushes after the commit in that mode; no push with null. */
    public CommitAndPushJob pushUpstream(PushMode mode) {
        this.pushMode = mode;
        return this;
    }

    /** Told when the push is done (the caller listens to the job itself when there is no push). */
    public CommitAndPushJob afterJob(Consumer<IJobChangeEvent> consumer) {
        this.afterJob = consumer;
        return this;
    }

    private static Set<String> getPaths(Collection<AbstractCommitUIItem> items) {
        Set<String> paths = new LinkedHashSet<>();
        for (ConflictFile conflictFile : GitMergeUtils.getAllConflictFiles(items)) {
            paths.add(conflictFile.getConflictPath());
        }
        return paths;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        if (pushMode != null && afterJob != null) {
            addJobChangeListener(new JobChangeAdapter() {

                @Override
                public void done(IJobChangeEvent event) {
                    afterJob.accept(event);
                }
            });
        }
        try {
            GitHandler gitHandler = commitManager.getGitHandler();
            if (!addPaths.isEmpty()) {
                gitHandler.add(addPaths);
            }
            if (!removePaths.isEmpty()) {
                gitHandler.deleteAndAddIndex(removePaths, false);
            }
            commitOperation.execute(monitor);
            if (pushMode != null) {
                gitHandler.pullAndPushCommits(ProjectManager.getInstance().getCurrentProject(), monitor);
            }
            return Status.OK_STATUS;
        } catch (Exception e) {
            return new Status(IStatus.ERROR, Messages.PLUGIN_ID, e.getMessage(), e);
        }
    }
}
