// Stand-in for EGit's index-diff cache entry: computes the JGit IndexDiff of one repository's working
// tree and tells the listeners each time it is computed again; as EGit's, it computes (in a job, after a short delay
// that gathers a burst) once made, and again when the repository's index or refs change or a workspace resource of its
// working tree does.
package org.eclipse.egit.core.internal.indexdiff;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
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
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.events.ListenerHandle;
import org.eclipse.jgit.events.RepositoryEvent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.FileTreeIterator;

public class IndexDiffCacheEntry {

    private final Repository repository;

    private final List<IndexDiffChangedListener> listeners = new CopyOnWriteArrayList<>();

    private volatile IndexDiffData indexDiffData;

    private final Job reload = new Job("Refreshing git status") { //$NON-NLS-1$

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            refresh();
            return Status.OK_STATUS;
        }
    };

    private final ListenerHandle indexChanged, refsChanged;

    private final IResourceChangeListener resourceChanged = this::resourceChanged;

    public IndexDiffCacheEntry(Repository repository) {
        this.repository = repository;
        reload.setSystem(true);
        indexChanged = Repository.getGlobalListenerList().addIndexChangedListener(this::repositoryChanged);
        refsChanged = Repository.getGlobalListenerList().addRefsChangedListener(this::repositoryChanged);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChanged, IResourceChangeEvent.POST_CHANGE);
        reload.schedule(100);
    }

    /** Stops following the repository and the workspace (the entry is removed from the cache). */
    public void dispose() {
        indexChanged.remove();
        refsChanged.remove();
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChanged);
    }

    private void repositoryChanged(RepositoryEvent<?> event) {
        if (event.getRepository() != null && repository.getDirectory().equals(event.getRepository().getDirectory())) {
            reload.schedule(100);
        }
    }

    private void resourceChanged(IResourceChangeEvent event) {
        if (event.getDelta() == null || repository.isBare()) {
            return;
        }
        IPath workTree = new Path(repository.getWorkTree().getAbsolutePath());
        for (IResourceDelta delta : event.getDelta().getAffectedChildren()) {
            IPath location = delta.getResource().getLocation();
            if (location != null && workTree.isPrefixOf(location)) {
                reload.schedule(100);
                return;
            }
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

    /**
     * Computes the state under the entry's lock, then tells the listeners outside it: a listener may wait for the UI
     * thread, which may itself be waiting here for the first state.
     */
    private void refresh() {
        if (!computeState()) {
            return;
        }
        IndexDiffData data = indexDiffData;
        for (IndexDiffChangedListener listener : listeners) {
            listener.indexDiffChanged(repository, data);
        }
    }

    private synchronized boolean computeState() {
        if (repository.isBare()) {
            return false;
        }
        try {
            IndexDiff diff = new IndexDiff(repository, Constants.HEAD, new FileTreeIterator(repository));
            diff.diff();
            indexDiffData = new IndexDiffData(diff);
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
