// Stand-in for EGit's index-diff cache entry: computes the JGit IndexDiff of one repository's working
// tree and tells the listeners each time it is computed again; as EGit's, it computes it again when
// resources of the working tree, the index or the refs change (telling the listeners when the state differs).
package org.eclipse.egit.core.internal.indexdiff;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jgit.events.ListenerHandle;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.FileTreeIterator;

public class IndexDiffCacheEntry {

    private final Repository repository;

    private final List<IndexDiffChangedListener> listeners = new CopyOnWriteArrayList<>();

    private volatile IndexDiffData indexDiffData;

    private final Job changedJob = Job.create("Refreshing git status", monitor -> { //$NON-NLS-1$
        IndexDiffData before = indexDiffData;
        refresh(before == null ? null : state(before));
    });

    private final IResourceChangeListener resourceListener;

    private final List<ListenerHandle> repositoryListeners;

    public IndexDiffCacheEntry(Repository repository) {
        this.repository = repository;
        IPath workTree = repository.isBare() ? null : new Path(repository.getWorkTree().getAbsolutePath());
        resourceListener = event -> {
            for (IResourceDelta delta : event.getDelta() == null ? new IResourceDelta[0] : event.getDelta().getAffectedChildren()) {
                IPath location = delta.getResource().getLocation();
                if (workTree != null && location != null && workTree.isPrefixOf(location)) {
                    changedJob.schedule(200);
                }
            }
        };
        changedJob.setSystem(true);
        repositoryListeners = List.of(repository.getListenerList().addIndexChangedListener(event -> changedJob.schedule(200)),
                repository.getListenerList().addRefsChangedListener(event -> changedJob.schedule(200)));
        try {
            ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener, IResourceChangeEvent.POST_CHANGE);
        } catch (IllegalStateException e) {
            // no Eclipse workspace runs
        }
    }

    /** Stops following the working tree (the cache drops the entry). */
    void dispose() {
        repositoryListeners.forEach(ListenerHandle::remove);
        try {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
        } catch (IllegalStateException e) {
            // no Eclipse workspace runs
        }
    }

    public void addIndexDiffChangedListener(IndexDiffChangedListener listener) {
        listeners.add(listener);
    }

    public void removeIndexDiffChangedListener(IndexDiffChangedListener listener) {
        listeners.remove(listener);
    }

    /** The last computed state, computed now when there is none yet; null when it can't be read. */
    public IndexDiffData getIndexDiff() {
        if (indexDiffData == null) {
            refresh();
        }
        return indexDiffData;
    }

    /** Computes the state again, whatever files changed, and tells the listeners. */
    public void refreshFiles(Collection<String> filesToRefresh) {
        refresh();
    }

    /** A job that refreshes the workspace projects lying in the working tree, then computes the state again. */
    public Job createRefreshResourcesAndIndexDiffJob() {
        Job job = new Job("Refreshing git status") { //$NON-NLS-1$

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (!repository.isBare()) {
                    IPath workTree = new Path(repository.getWorkTree().getAbsolutePath());
                    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                        IPath location = project.getLocation();
                        if (project.isOpen() && location != null && workTree.isPrefixOf(location)) {
                            try {
                                project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                            } catch (Exception e) {
                                return Status.error(e.getMessage(), e);
                            }
                        }
                    }
                }
                refresh();
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        return job;
    }

    private void refresh() {
        refresh(null);
    }

    /** Computes the state; tells the listeners unless it is the one given. */
    private synchronized void refresh(List<Set<String>> unchanged) {
        if (repository.isBare()) {
            return;
        }
        try {
            IndexDiff diff = new IndexDiff(repository, Constants.HEAD, new FileTreeIterator(repository));
            diff.diff();
            indexDiffData = new IndexDiffData(diff);
        } catch (IOException e) {
            return;
        }
        if (state(indexDiffData).equals(unchanged)) {
            return;
        }
        for (IndexDiffChangedListener listener : listeners) {
            listener.indexDiffChanged(repository, indexDiffData);
        }
    }

    private static List<Set<String>> state(IndexDiffData data) {
        return List.of(data.getAdded(), data.getChanged(), data.getRemoved(), data.getMissing(), data.getModified(),
                data.getUntracked(), data.getConflicting());
    }
}
