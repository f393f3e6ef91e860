/*
 * Keeps the mode a project is opened in, defaults for every storage operation, the author and
 * committer identity, and a helper that refreshes the repository view. Most operations throw an
 * UnsupportedOperationException built by unsupported(); a few queries answer false instead, so
 * callers can ask them of any storage. Author and committer names and emails are all read from the
 * user of the repository context held by the core plugin, and the email is cached in a static
 * field shared by every handler until clean() runs. The refresher is created lazily per handler
 * and runs its refresh in a background job, then on the display thread.
 */
package org.talend.repository.remoteprovider;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.CommonsPlugin;
import org.talend.core.CorePlugin;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.User;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.repository.ui.views.IRepositoryView;

/**
 * Base of the handlers of a remote storage (git, svn): the mode the project is opened in, and the operations a
 * storage offers. A storage overrides the operations it has; the others are not supported.
 */
public abstract class RemoteHandler {

    /**
     * Mode values passed to the constructor and setMode; nothing in this class checks that a mode
     * is one of these four.
     */
    public static final int NORMAL_MODE = 0;

    public static final int LOCAL_MODE = 1;

    public static final int OFFLINE_MODE = 2;

    public static final int READONLY_MODE = 3;

    /**
     * Static, so one cached value serves every handler instance; it stays until clean() is called,
     * even if the context user changes.
     */
    private static String cachedEmail;

    /**
     * Only stored and returned here; the handler's operations do not read it.
     */
    private int mode;

    public RemoteHandler(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The repository context is the property stored under REPOSITORY_CONTEXT_KEY in the core
     * plugin's context, cast to RepositoryContext.
     */
    private static RepositoryContext getContext() {
        Context ctx = CorePlugin.getContext();
        return (RepositoryContext) ctx.getProperty(Context.REPOSITORY_CONTEXT_KEY);
    }

    protected RepositoryContext getRepositoryContext() {
        return getContext();
    }

    /**
     * The email of the user logged on, that is his login. It is kept until clean() is called.
     */
    public static String getEmail() {
        // Reads the context user only on the first call, or the first after clean(); later calls
        // return the kept login.
        if (cachedEmail == null) {
            User user = getContext().getUser();
            cachedEmail = user.getLogin();
        }
        return cachedEmail;
    }

    /**
     * Forgets the email kept by getEmail(), for another user to log on.
     */
    public static void clean() {
        cachedEmail = null;
    }

    /**
     * Builds the exception without throwing it, so each default operation writes throw
     * unsupported(...) and the compiler still sees every path end.
     */
    private static UnsupportedOperationException unsupported(String operation) {
        return new UnsupportedOperationException(operation + " is not supported by this storage"); //$NON-NLS-1$
    }

    public void mkdir(String[] url, String message) throws Exception {
        throw unsupported("mkdir"); //$NON-NLS-1$
    }

    public void delete(String path) throws Exception {
        throw unsupported("delete"); //$NON-NLS-1$
    }

    public void delete(String path, String message) throws Exception {
        throw unsupported("delete"); //$NON-NLS-1$
    }

    public void copy(String path, String target, int index) {
        throw unsupported("copy"); //$NON-NLS-1$
    }

    public void move(String source, String target) throws Exception {
        throw unsupported("move"); //$NON-NLS-1$
    }

    public Object list(String url) throws Exception {
        throw unsupported("list"); //$NON-NLS-1$
    }

    public void createNewTag(Project project, String fromName, String newName) throws Exception {
        throw unsupported("createNewTag"); //$NON-NLS-1$
    }

    /**
     * Releases what the handler holds.
     */
    public void dispose() {
    }

    /**
     * Default answers false rather than throwing, so callers may ask any storage.
     */
    public boolean isInGit(String filePath) {
        return false;
    }

    /**
     * Joins first and last name with one space, e.g. "Ann" and "Lee" give "Ann Lee"; a null name
     * part becomes the text "null" through string concatenation.
     */
    public String getAuthorFullName() {
        User user = getRepositoryContext().getUser();
        return user.getFirstName() + " " + user.getLastName(); //$NON-NLS-1$
    }

    public String getAuthorEmail() {
        return getEmail();
    }

    /**
     * The committer is the same person as the author: same full name here, and the same cached
     * email below.
     */
    public String getCommitterFullName() {
        return getAuthorFullName();
    }

    public String getCommitterEmail() {
        return getEmail();
    }

    public String getGitServerUrlFormatted() {
        throw unsupported("getGitServerUrlFormatted"); //$NON-NLS-1$
    }

    public String getGitServerUrlClean() {
        throw unsupported("getGitServerUrlClean"); //$NON-NLS-1$
    }

    public Object getRepository(String gitDir, String branch) throws Exception {
        throw unsupported("getRepository"); //$NON-NLS-1$
    }

    public Object update(Project project, IProgressMonitor monitor) throws Exception {
        throw unsupported("update"); //$NON-NLS-1$
    }

    public Set<String> getLocalBranchs() throws Exception {
        throw unsupported("getLocalBranchs"); //$NON-NLS-1$
    }

    public List<String> getRemoteBranchs() throws Exception {
        throw unsupported("getRemoteBranchs"); //$NON-NLS-1$
    }

    public Map<String, ?> getLocalTags() throws Exception {
        throw unsupported("getLocalTags"); //$NON-NLS-1$
    }

    public Iterable<?> pushCommits(Project project) throws Exception {
        throw unsupported("pushCommits"); //$NON-NLS-1$
    }

    public Object pullAndPushCommits(Project project) throws Exception {
        throw unsupported("pullAndPushCommits"); //$NON-NLS-1$
    }

    public Object pullAndPushCommits(Project project, IProgressMonitor monitor) throws Exception {
        throw unsupported("pullAndPushCommits"); //$NON-NLS-1$
    }

    public boolean canSwitch(String branchDisplay, String branch) throws Exception {
        throw unsupported("canSwitch"); //$NON-NLS-1$
    }

    /**
     * Answers false by default, so a storage without merges never reports one in progress.
     */
    public boolean isMerging() throws Exception {
        return false;
    }

    public Iterable<?> getCommitsRange(Project project, String branchDisplay, String branch) throws Exception {
        throw unsupported("getCommitsRange"); //$NON-NLS-1$
    }

    public boolean canPush(Project project) throws Exception {
        throw unsupported("canPush"); //$NON-NLS-1$
    }

    public boolean checkIllegalCharacter(String target) {
        throw unsupported("checkIllegalCharacter"); //$NON-NLS-1$
    }

    public boolean checkBranchNameLengthExceeded(String target) {
        throw unsupported("checkBranchNameLengthExceeded"); //$NON-NLS-1$
    }

    public void resetAction(Project project) throws Exception {
        throw unsupported("resetAction"); //$NON-NLS-1$
    }

    public void deleteAndAddIndex(Collection<String> files, boolean deleteFile) throws Exception {
        throw unsupported("deleteAndAddIndex"); //$NON-NLS-1$
    }

    public void saveBranchNameIntoPreference(Project project, String branch, boolean isLocal) throws Exception {
        throw unsupported("saveBranchNameIntoPreference"); //$NON-NLS-1$
    }

    public boolean isCheckout(String branch) throws Exception {
        throw unsupported("isCheckout"); //$NON-NLS-1$
    }

    public String getBranchProjectLocation(String repositoryLocation, String branchName, Project project) {
        throw unsupported("getBranchProjectLocation"); //$NON-NLS-1$
    }

    public void checkoutBranchStandalone(String checkoutFolder, String branchName) throws Exception {
        throw unsupported("checkoutBranchStandalone"); //$NON-NLS-1$
    }

    public Set<String> requiredFeatureTempFile() throws Exception {
        throw unsupported("requiredFeatureTempFile"); //$NON-NLS-1$
    }

    public Map<String, String> readTalendProductVersions(String branch) throws Exception {
        throw unsupported("readTalendProductVersions"); //$NON-NLS-1$
    }

    public boolean canMerge(IProgressMonitor monitor, String selectBranch) throws Exception {
        throw unsupported("canMerge"); //$NON-NLS-1$
    }

    /**
     * Answers false by default, as if no file were modified.
     */
    public boolean checkModifiedFiles() {
        return false;
    }

    public File getBaseGitRepoDir() throws Exception {
        throw unsupported("getBaseGitRepoDir"); //$NON-NLS-1$
    }

    /**
     * Answers false by default, so only a storage that overrides it reports standard mode.
     */
    public boolean isStandardMode() {
        return false;
    }

    public boolean refHeadExists(String branch) {
        return false;
    }

    public IPath getWorktreePath(String branchName) throws Exception {
        throw unsupported("getWorktreePath"); //$NON-NLS-1$
    }

    public String getCurrentGitBranch() {
        throw unsupported("getCurrentGitBranch"); //$NON-NLS-1$
    }

    /**
     * Null until set by setRepositoryViewRefresher or first asked for by
     * getRepositoryViewRefresher.
     */
    private RepositoryViewRefresher repositoryViewRefresher;

    public void setRepositoryViewRefresher(RepositoryViewRefresher refresher) {
        this.repositoryViewRefresher = refresher;
    }

    /**
     * Lazy creation: the first call builds a refresher bound to this handler and later calls
     * return that same one, unless a setter call replaces it.
     */
    public RepositoryViewRefresher getRepositoryViewRefresher() {
        if (repositoryViewRefresher == null) {
            repositoryViewRefresher = new RepositoryViewRefresher(this);
        }
        return repositoryViewRefresher;
    }

    /**
     * Refreshes the repository view once the changes of a handler settle: calls within REFRESH_DELAY ms give one
     * refresh.
     */
    public static class RepositoryViewRefresher {

        /**
         * Delay in milliseconds between the last scheduleRefresh call and the refresh.
         */
        private static final long REFRESH_DELAY = 500;

        private final RemoteHandler handler;

        /**
         * One job per refresher; rescheduling this same job is what merges close calls into one
         * refresh.
         */
        private final Job job;

        public RepositoryViewRefresher(RemoteHandler handler) {
            this.handler = handler;
            this.job = new Job("Refresh repository view") { //$NON-NLS-1$

                @Override
                protected org.eclipse.core.runtime.IStatus run(IProgressMonitor monitor) {
                    // Runs on the job's worker thread; refresh() hands the view work to the
                    // display thread itself.
                    refresh();
                    return Status.OK_STATUS;
                }
            };
            // A system job is left out of the progress views shown to the user.
            job.setSystem(true);
        }

        /**
         * Cancelling and then scheduling again restarts the delay: calls at 0, 200 and 400 ms lead
         * to one refresh near 900 ms.
         */
        public void scheduleRefresh() {
            job.cancel();
            job.schedule(REFRESH_DELAY);
        }

        /** Refreshes the repository view, when there is one, in its user interface thread. */
        protected void refresh() {
            IRepositoryView view = RepositoryManagerHelper.findRepositoryView();
            // Nothing to refresh without a user interface, a repository view or its viewer.
            if (CommonsPlugin.isHeadless() || view == null || view.getViewer() == null) {
                return;
            }
            Display display = view.getViewer().getControl().getDisplay();
            // The job does not run on the display thread, so the refresh is posted to it with
            // asyncExec.
            display.asyncExec(() -> {
                // The control may be disposed between posting and running, so it is checked again
                // inside the posted code.
                if (!view.getViewer().getControl().isDisposed()) {
                    view.refreshView();
                }
            });
        }
    }
}
