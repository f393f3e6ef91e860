/*
 * Holds the staging view's unstaged changes of the current project in a lazily built singleton.
 * init resolves the project and git handler and creates temp/commit work folders. It then wires a
 * CommitConflictItemsHandler with the work tree, index and HEAD commits and registers for index
 * diff changes. Each change or refreshView call rebuilds the conflict items through
 * CommitConflictItemsManager, wraps them as commit UI items and then tells the registered view to
 * refresh. clearCommitManagerCache undoes init, and the git service callbacks call it when a
 * handler is opened or the current one is disposed.
 */
package org.talend.repository.gitmerge.ui.managers;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffChangedListener;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevWalk;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.items.AbstractCommitUIItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.services.IGitCommitService;
import org.talend.repository.gitmerge.ui.commit.IndexDiffDataCommitInfo;
import org.talend.repository.gitmerge.ui.commit.TalendCommitRevCommit;
import org.talend.repository.gitmerge.ui.commit.TalendIndexRevCommit;
import org.talend.repository.gitmerge.ui.commit.TalendWorkspaceRevCommit;
import org.talend.repository.gitmerge.ui.handler.CommitConflictItemsHandler;
import org.talend.repository.gitmerge.ui.handler.IConflictItemsHandler.FilesType;
import org.talend.repository.gitmerge.ui.managers.commit.CommitConflictItemsManager;
import org.talend.repository.gitmerge.ui.managers.commit.CommitConflictItemsManager.UpdateInfo;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitprovider.core.GitHandler;

/**
 * The changes of the work tree of the current project that are not staged, as the items of the staging view: ours is
 * the work tree, theirs the index, the base the HEAD commit. The view registers itself as the listener that is told
 * to refresh, clear or enable itself. Registered as the host's git commit service, it forgets what it read when the
 * git handler of the project changes.
 */
public class CommitManager implements IGitCommitService {

    /**
     * Single shared instance; the git service callbacks act on it rather than on the object that
     * receives them.
     */
    private static CommitManager instance;

    /**
     * Set by init and nulled by clearCommitManagerCache.
     */
    private GitHandler gitHandler;

    /**
     * The project read at init time; a later project switch is only seen after a reload or a cache
     * clear.
     */
    private Project project;

    /**
     * Non-null exactly while initialized; isInitialized tests this field, and init sets it only
     * after the handler is fully configured.
     */
    private CommitConflictItemsManager unstagingManager;

    /**
     * Replaced as a whole by refreshUnstaging; it starts as, and is reset to, an empty list, never
     * null.
     */
    private Collection<AbstractCommitUIItem> unstagingUIItems = new LinkedList<>();

    /**
     * The staging view; while it is null the index diff listener does nothing.
     */
    private ICommitViewListener commitViewListener;

    /**
     * While the view listens, what it shows is read again each time the git state of the work tree changes, but not
     * during a merge (the view shows none, and its reset makes the workspace project again while this would read it).
     */
    private final IndexDiffChangedListener indexDiffListener = (repository, indexDiffData) -> {
        if (commitViewListener != null) {
            try {
                // gitHandler is used without a null check; clearCommitManagerCache removes this
                // listener before it nulls gitHandler.
                if (gitHandler.isMerging()) {
                    return;
                }
                // A fresh NullProgressMonitor is used because the event carries none; the event's
                // diff data becomes the commit info.
                refreshView(new NullProgressMonitor(), new IndexDiffDataCommitInfo(indexDiffData));
            } catch (Exception e) {
                org.talend.commons.exception.ExceptionHandler.process(e);
            }
        }
    };

    /**
     * Creation is synchronized so two threads never build two managers.
     */
    public static synchronized CommitManager getInstance() {
        if (instance == null) {
            instance = new CommitManager();
        }
        return instance;
    }

    public synchronized void init(IProgressMonitor monitor) throws Exception {
        // Later calls are no-ops until clearCommitManagerCache resets unstagingManager.
        if (isInitialized()) {
            return;
        }
        project = ProjectManager.getInstance().getCurrentProject();
        gitHandler = GitMergeUtils.getDefaultGitHandler();
        IProject eclipseProject = GitMergeUtils.getEclipseProject(project);
        // Creates temp, then temp/commit inside the Eclipse project, each only if missing; the
        // their and our_parent copies go below it.
        IFolder workFolder = createFolder(createFolder(eclipseProject.getFolder("temp")).getFolder("commit")); //$NON-NLS-1$ //$NON-NLS-2$
        RevWalk revWalk = new RevWalk(gitHandler.getRepository());
        ITalendRevCommit head = null;
        try {
            // A repository with no commit yet resolves HEAD to null, so head stays null and the
            // handler gets no base commit.
            ObjectId headId = gitHandler.getRepository().resolve(Constants.HEAD);
            if (headId != null) {
                head = new TalendCommitRevCommit(gitHandler, revWalk.parseCommit(headId));
            }
        } finally {
            // Closed in finally so the walk's resources are released even if parsing the commit
            // fails.
            revWalk.close();
        }
        CommitConflictItemsHandler handler = new CommitConflictItemsHandler(this, FilesType.UNSTAGING,
                new TalendWorkspaceRevCommit(gitHandler), new TalendIndexRevCommit(gitHandler), head);
        handler.setWorkFolder(workFolder);
        // Ours is a folder handle on the git root directory, made through the workspace without
        // creating anything, so the work tree files are compared where they are.
        handler.setOursFolder((IFolder) ((Workspace) ResourcesPlugin.getWorkspace())
                .newResource(new Path(GitMergeUtils.getGitRootDirectoryStr(gitHandler.getRepository())), IResource.FOLDER));
        handler.setTheirFolder(createFolder(workFolder.getFolder("their"))); //$NON-NLS-1$
        handler.setOurParentFolder(createFolder(workFolder.getFolder("our_parent"))); //$NON-NLS-1$
        // Starts with an empty file set.
        handler.setFiles(new HashSet<>());
        unstagingManager = new CommitConflictItemsManager(handler);
        // Added once per init, since a second init returns early; clearCommitManagerCache removes
        // it again.
        gitHandler.getIndexDiffCacheEntry().addIndexDiffChangedListener(indexDiffListener);
    }

    private static IFolder createFolder(IFolder folder) throws Exception {
        if (!folder.exists()) {
            // Forced, local creation with no progress monitor.
            folder.create(true, true, null);
        }
        return folder;
    }

    public boolean isInitialized() {
        return unstagingManager != null;
    }

    /** Forgets what was read and reads again for the current project. */
    public synchronized void reload(IProgressMonitor monitor) throws Exception {
        // Clearing first makes init read the current project and the default git handler again.
        clearCommitManagerCache();
        init(monitor);
    }

    /** Reads the unstaged changes, then lets the view show them. */
    public void refreshView(IProgressMonitor monitor, ICommitInfo commitInfo) throws Exception {
        // The view is only told to refresh after the items are rebuilt; if reading throws, it is
        // not told.
        refreshUnstaging(monitor, commitInfo);
        if (commitViewListener != null) {
            commitViewListener.refresh();
        }
    }

    /** Reads the unstaged changes of the commit info as items of the staging view. */
    public synchronized void refreshUnstaging(IProgressMonitor monitor, ICommitInfo commitInfo) throws Exception {
        // init does nothing once done, so the first refresh can also be the first init.
        init(monitor);
        unstagingManager.updateFiles(monitor, new UpdateInfo(FilesType.UNSTAGING, commitInfo));
        List<AbstractConflictUIItem> conflictUIItems = unstagingManager.getConflictUIItems(monitor);
        Collection<AbstractCommitUIItem> items = new LinkedList<>();
        // A null result leaves an empty collection rather than null.
        if (conflictUIItems != null) {
            for (AbstractConflictUIItem conflictUIItem : conflictUIItems) {
                items.add(toCommitUIItem(conflictUIItem, null));
            }
        }
        // Assigned only after the whole tree is wrapped, so a failure keeps the previous items.
        unstagingUIItems = items;
    }

    private static AbstractCommitUIItem toCommitUIItem(AbstractConflictUIItem conflictUIItem, AbstractCommitUIItem parent) {
        // Mirrors the conflict tree recursively: each node becomes a CommitUIItem whose parent is
        // the wrapper of its own parent, and top-level items get null.
        AbstractCommitUIItem item = new CommitUIItem(conflictUIItem);
        item.setParentUIItem(parent);
        for (AbstractConflictUIItem child : conflictUIItem.getChildren()) {
            item.getChildren().add(toCommitUIItem(child, item));
        }
        return item;
    }

    public IndexDiffData getIndexDiffData() throws Exception {
        // The null monitor is harmless because init does not use its monitor.
        init(null);
        return gitHandler.getIndexDiffCacheEntry().getIndexDiff();
    }

    public Collection<AbstractCommitUIItem> getUnstagingUIItems() {
        return unstagingUIItems;
    }

    public GitHandler getGitHandler() {
        return gitHandler;
    }

    public Project getProject() {
        return project;
    }

    public void setCommitViewListener(ICommitViewListener commitViewListener) {
        this.commitViewListener = commitViewListener;
    }

    @Override
    public synchronized void clearCommitManagerCache() {
        // Errors while clearing the old manager's status are reported but never stop the reset.
        if (unstagingManager != null) {
            try {
                unstagingManager.clearStatus();
            } catch (Exception e) {
                org.talend.commons.exception.ExceptionHandler.process(e);
            }
        }
        unstagingManager = null;
        if (gitHandler != null) {
            try {
                // Removed before gitHandler is nulled, since the listener dereferences it.
                gitHandler.getIndexDiffCacheEntry().removeIndexDiffChangedListener(indexDiffListener);
            } catch (Exception e) {
                org.talend.commons.exception.ExceptionHandler.process(e);
            }
        }
        gitHandler = null;
        project = null;
        // An empty list, not null, so the view can still iterate.
        unstagingUIItems = new LinkedList<>();
    }

    @Override
    public void onNewGitHandlerOpened(Object newGitHandler) throws CommitException {
        // Any newly opened handler clears the cache, whichever handler it is; the next refresh or
        // index diff read initializes again.
        getInstance().clearCommitManagerCache();
    }

    /** The view shows nothing of a handler that is gone. */
    @Override
    public void onGitHandlerDisposed(Object disposedGitHandler) throws CommitException {
        CommitManager manager = getInstance();
        // Identity comparison, so only the handler this manager uses triggers the reset.
        if (manager.gitHandler == disposedGitHandler) {
            manager.clearCommitManagerCache();
            if (manager.commitViewListener != null) {
                manager.commitViewListener.clearView();
            }
        }
    }

    /** What the staging view is asked to show. */
    public interface ICommitInfo {

        List<String> getUnstagingFiles();

        List<String> getIndexFiles();

        Map<String, CommitFileStatus> buildFileStatusMap(boolean withUncommited);

        boolean hasConflict();
    }

    public abstract static class AbstractCommitInfo implements ICommitInfo {
    }

    /** The staging view, told by the manager when to show what it read. */
    public interface ICommitViewListener {

        void clearView();

        void refresh() throws Exception;

        void enableView(boolean enable) throws Exception;
    }

    /** An item of the staging view, decorated as EGit decorates a resource. */
    private static final class CommitUIItem extends AbstractCommitUIItem
            implements org.eclipse.egit.ui.internal.decorators.IDecoratableResource {

        CommitUIItem(AbstractConflictUIItem conflictUIItem) {
            super(conflictUIItem);
        }

        @Override
        public String getName() {
            return getConflictUIItem().getDisplayLabel();
        }

        @Override
        public boolean isTracked() {
            // Every state but UNTRACKED counts as tracked, a null state included.
            return getState() != State.UNTRACKED;
        }

        @Override
        public boolean isDirty() {
            // Dirty covers changes of the work tree: MODIFIED and MISSING together with their
            // combined variants.
            return getState() == State.MODIFIED || getState() == State.MODIFIED_AND_CHANGED
                    || getState() == State.MODIFIED_AND_ADDED || getState() == State.MISSING
                    || getState() == State.MISSING_AND_CHANGED;
        }

        @Override
        public boolean hasConflicts() {
            return getState() == State.CONFLICTING;
        }

        @Override
        public StagingState getStagingState() {
            // Checked first because a switch on a null enum throws NullPointerException.
            if (getState() == null) {
                return StagingState.NOT_STAGED;
            }
            // Only the index-only states map to a staged state; for example, MODIFIED_AND_CHANGED
            // falls through to NOT_STAGED.
            switch (getState()) {
            case ADDED:
                return StagingState.ADDED;
            case REMOVED:
                return StagingState.REMOVED;
            case CHANGED:
                return StagingState.MODIFIED;
            default:
                return StagingState.NOT_STAGED;
            }
        }
    }
}
