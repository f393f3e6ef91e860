/*
 * Keeps one Git status navigator per view site and keeps them in step with the current project's
 * Git repository. createNavigator builds a navigator from a fresh GitTrackingStatus. The shared
 * listener is registered through addGitEventListener only for the current project's repository,
 * and it feeds index changes into fireChange. fireChange debounces those changes and pushes a new
 * status to every navigator. showOfflineBoard and showNavigator switch all live navigators between
 * offline and connected display and record the state in the static disconnected flag.
 */
package org.talend.repository.gitprovider.ui.navigator;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.egit.core.internal.indexdiff.IndexDiffChangedListener;
import org.eclipse.egit.core.internal.indexdiff.IndexDiffData;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class GitNavigatorFactory {

    /**
     * Keyed by view site id; a later createNavigator for the same id replaces the entry, so the
     * old navigator receives no further status updates.
     */
    private static Map<String, GitNavigator> navigators = new HashMap<>();

    /**
     * The one delayed status push not yet run; it is read and written only inside the UI-thread
     * block of fireChange, and the runnable clears it once it has run.
     */
    private static Runnable pendingRunnable;

    /**
     * Set by showOfflineBoard and called by showNavigator to attempt a reconnect; true means the
     * reconnect worked.
     */
    private static Supplier<Boolean> reconnectSupplier;

    private static boolean disconnected;

    /**
     * A single listener instance, so that removeIndexDiffChangedListener is given the same object
     * that was added.
     */
    private static IndexDiffChangedListener gitEventListener = (repo, diff) -> {
        fireChange(repo, diff);
    };

    public static void createNavigator(Composite parent, String viewSiteId) {
        GitTrackingStatus currentStatus = null;
        try {
            GitHandler gitHandler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
            IndexDiffData indexDiffData = gitHandler.getIndexDiffCacheEntry().getIndexDiff();
            currentStatus = new GitTrackingStatus(gitHandler.getRepository(), indexDiffData);
        } catch (Exception e) {
            ExceptionHandler.process(e);
            currentStatus = new GitTrackingStatus(null, null);
        }
        GitNavigator navigator = new GitNavigator(parent, currentStatus);
        navigators.keySet().removeIf(id -> id.equals(viewSiteId));
        navigators.put(viewSiteId, navigator);
    }

    public static void addGitEventListener(GitHandler gitHandler) throws Exception {
        // Listens only to the repository of the current project; handlers for other repositories
        // are ignored without error.
        if (isCurrentRepository(gitHandler)) {
            gitHandler.getIndexDiffCacheEntry().addIndexDiffChangedListener(gitEventListener);
        }
    }

    public static void removeGitEventListener(GitHandler gitHandler) throws Exception {
        if (isCurrentRepository(gitHandler)) {
            gitHandler.getIndexDiffCacheEntry().removeIndexDiffChangedListener(gitEventListener);
        }
    }

    public static void fireChange(Repository repository, IndexDiffData indexDiffData) {
        // syncExec runs the timer calls on the UI thread, where SWT requires them, and keeps all
        // access to pendingRunnable on that one thread.
        Display.getDefault().syncExec(() -> {
            if (pendingRunnable != null) {
                // A negative delay cancels the timer already scheduled for that runnable, so
                // bursts collapse: three changes 200 ms apart give one onChange, about 1000 ms
                // after the third, carrying only the last diff.
                Display.getDefault().timerExec(-1, pendingRunnable);
            }
            pendingRunnable = () -> {
                GitTrackingStatus status = new GitTrackingStatus(repository, indexDiffData);
                navigators.values().stream().forEach(navigator -> navigator.onChange(status));
                pendingRunnable = null;
            };
            Display.getDefault().timerExec(1000, pendingRunnable);
        });
    }

    public static void showOfflineBoard(Supplier<Boolean> reconnectSupplier) {
        GitNavigatorFactory.reconnectSupplier = reconnectSupplier;
        GitNavigatorFactory.disconnected = true;
        navigators.values().stream().filter(navigator -> !navigator.isDisposed())
                .forEach(navigator -> navigator.switchStatus(false));
    }

    public static void showNavigator() {
        boolean reconnected = false;
        try {
            // Any failure, including a reconnect that throws, is shown in a message box and leaves
            // the navigators offline.
            reconnected = reconnectSupplier.get();
        } catch (Throwable t) {
            MessageBoxExceptionHandler.process(t, DisplayUtils.getDefaultShell(false));
            return;
        }
        if (reconnected) {
            // Reached only on success: the flag is cleared before the navigators switch, then the
            // staging view is refreshed and the user is told.
            GitNavigatorFactory.disconnected = false;
            navigators.values().stream().filter(navigator -> !navigator.isDisposed())
                    .forEach(navigator -> navigator.switchStatus(true));
            IGitMergeUIService.get().refreshStagingView();
            MessageDialog.openInformation(DisplayUtils.getDefaultShell(false),
                    Messages.getString("GitNavigatorFactory.reconnected.title"),
                    Messages.getString("GitNavigatorFactory.reconnected.message"));
        }
    }

    public static boolean isDisconnected() {
        return disconnected;
    }

    private static boolean isCurrentRepository(GitHandler gitHandler) {
        try {
            GitHandler currentGitHandler =
                    GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject(), false);
            Repository currentRepo = currentGitHandler.getRepository();
            Repository targetRepo = gitHandler.getRepository();
            // The same handler object, or two repositories with equal work trees, count as the
            // current repository; any exception during the lookup counts as not current.
            if (gitHandler == currentGitHandler || (targetRepo != null && targetRepo.getWorkTree() != null
                    && currentRepo != null && targetRepo.getWorkTree().equals(currentRepo.getWorkTree()))) {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

}
