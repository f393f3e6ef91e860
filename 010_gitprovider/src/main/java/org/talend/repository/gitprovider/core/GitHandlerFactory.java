/*
 * Caches Git handlers in one static map and hands them out, creating, registering and optionally
 * opening a handler on first request. Every getHandler overload funnels into the five-argument
 * variant, so all lookups share one cache and one key rule from getKey. In standard mode a handler
 * is shared per server location; otherwise each branch has its own. Before login completes, a
 * change in the selected connection clears the whole cache through checkConnection and clean.
 * Calls that don't pass standardMode use the switching override when it has been set, else
 * GITUtil.isStandardMode().
 */
package org.talend.repository.gitprovider.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Priority;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.gitprovider.utils.GitInfoResolver;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.GitCredentialProviderType;
import org.talend.repository.ui.login.LoginHelper;

public class GitHandlerFactory {

    /**
     * Shared cache keyed by getKey; it has no synchronization. Entries are added by getHandler,
     * dropped when opening fails, and emptied by clean.
     */
    private static Map<String, GitHandler> handlers = new HashMap<String, GitHandler>();

    /**
     * Last failure seen by getHandler; it is overwritten on each failure and never reset, so it
     * may belong to an earlier call.
     */
    private static Exception exception;

    /**
     * Connection seen at the last lookup made before full logon; checkConnection compares against
     * it to detect a switch.
     */
    private static ConnectionBean currentConnection;
    
    // when set, overrides GITUtil.isStandardMode() for handler lookups
    private static Boolean isStandardModeBeforeSwitching = null;
    
    /**
     * Nothing in this class sets the field back to null, so once called, every lookup that does
     * not pass standardMode uses this value.
     */
    public static void setIsStandardModeBeforeSwitching(boolean switching) {
        isStandardModeBeforeSwitching = switching;
    }
    
    public static Boolean isStandardModeBeforeSwitching() {
        return isStandardModeBeforeSwitching;
    }

    /**
     * Disposes every cached handler and empties the map. The current project's handler is found
     * with the same mode rule as lookups and is disposed last. When logon has finished but no such
     * handler exists, a warning is logged and the rest are still disposed.
     */
    public static void clean() {
        if (handlers.isEmpty()) {
            return; // nothing to be cleaned.
        }
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        
        GitHandler mainGitHandler = null;
        if (containsHandler(currentProject, isStandardModeBeforeSwitching == null ? GITUtil.isStandardMode()
                : isStandardModeBeforeSwitching.booleanValue())) {
            // openIt is false, so fetching the main handler in order to dispose it never opens a
            // closed one.
            mainGitHandler = getHandler(currentProject, false);
        } else if (ProxyRepositoryFactory.getInstance().isFullLogonFinished()){
            // logged, but can't find the current project's GitHandler, then warning.
            ExceptionHandler
                    .process(new Exception("Can't find the GitHandler for main project when cleaning GitHandlerFactory"),
                            Priority.WARN);
        }

        for (GitHandler gh : handlers.values()) {
            if (mainGitHandler == gh) {
                continue; // close it after iterated other handlers
            }
            gh.dispose();
        }

        // close it after iterated other handlers which is using it as the Repository source.
        if (mainGitHandler != null) {
            mainGitHandler.dispose();
        }
        handlers.clear();
    }

    /**
     * reset UserEmail setting of the opened handlers.
     */
    public static void resetUserEmailSetting() {
        // Remote state is cleaned first, then only handlers that are already open refresh their
        // user email; a failure on one is logged and the loop goes on to the others.
        RemoteHandler.clean();
        for (GitHandler gh : handlers.values()) {
            if (gh.isOpened()) {
                try {
                    gh.updateUserEmail();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /**
     * Defaults openIt to true, so the returned handler is opened if it wasn't already.
     */
    public static GitHandler getHandler(org.talend.core.model.properties.Project project, int mode, String branch) {
        return getHandler(project, mode, branch, true);
    }

    public static GitHandler getHandler(org.talend.core.model.properties.Project project, int mode, String branch, boolean openIt) {
        return getHandler(project, mode, branch, openIt,
                isStandardModeBeforeSwitching == null ? GITUtil.isStandardMode() : isStandardModeBeforeSwitching
                        .booleanValue());
    }

    // mode -1 means: pick local or normal mode from the project/branch
    public static GitHandler getHandler(org.talend.core.model.properties.Project project, int mode, String branch,
            boolean openIt, boolean standardMode) {
        // Returns null when the project is null or has no URL. Otherwise it returns the cached
        // handler for the key, adjusted to the requested mode and branch, or builds, registers and
        // possibly opens a new one. Any failure is stored for getException and rethrown wrapped in
        // a RuntimeException.
        String projectUrl = null;
        if (project != null) {
            projectUrl = project.getUrl();
        }

        if (projectUrl == null) { // not connected
            return null;
        }
        // Runs before the key is computed, so a switched connection clears stale handlers before
        // this lookup can reuse one.
        checkConnection();
        GitHandler handler = null;
        try {
            // With standardMode the key is the cleaned server location alone; otherwise it is
            // location plus "/" plus branch, e.g. branch "dev" gives "<location>/dev", so each
            // branch gets its own handler.
            String key = getKey(project, branch, standardMode);
            if (handlers.containsKey(key)) {
                handler = handlers.get(key);

                // A mode of -1 leaves the cached handler's mode as it was.
                if (mode != -1) {
                    handler.setMode(mode);
                }

                // A standard-mode handler serves every branch at its location, so it is switched
                // to the requested branch here. Its resolver is rebuilt when its project's
                // technical label differs from the requested project.
                if (handler.isStandardMode()) {
                    DefaultGitHandler dh = (DefaultGitHandler) handler;
                    dh.setMode(branch, mode);

                    // update the project info.
                    if (!StringUtils.equals(dh.getGitInfo().getProject().getTechnicalLabel(), project.getTechnicalLabel())) {
                        GitInfoResolver gitInfoResolver = createResolver(project);
                        dh.setGitInfo(gitInfoResolver);
                    }
                }

                // This branch-mismatch check runs only in debug mode, and anything it throws is
                // logged rather than failing the lookup.
                try {
                    // check the GitHandler's currentbranch is as same as the branch need open, in case some case not cleared.
                    if (CommonsPlugin.isDebugMode() && handler.isStandardMode()
                            && !StringUtils.equals(GITUtil
                                    .getCleanBranchName(handler.getCurrentBranchName()), GITUtil.getCleanBranchName(branch))) {
                        CommonExceptionHandler.process(new Exception("debug, branch: " + branch
                                + ", handler.getCurrentBranchName(): " + handler.getCurrentBranchName()
                                + ", current project branch: "
                                + ProjectManager.getInstance().getMainProjectBranch(project)),
                                Priority.DEBUG);
                    }

                } catch (Exception e) {
                    CommonExceptionHandler.process(e);
                }

            } else {
                // For a new handler, -1 is resolved to LOCAL_MODE when the branch is local to the
                // project, else to NORMAL_MODE.
                if (mode == -1) {
                    if (GITUtil.isLocal(new Project(project), branch)) {
                        mode = RemoteHandler.LOCAL_MODE;
                    } else {
                        mode = RemoteHandler.NORMAL_MODE;
                    }
                }
                
                GitInfoResolver gitInfoResolver = createResolver(project);
                
                CredentialsProvider credProvider = GitCredentialProviderFactory.getInstance().get(gitInfoResolver);
                if(standardMode) {
                    // In legacy mode a standard-mode handler always gets NORMAL_MODE, even when
                    // LOCAL_MODE was chosen above.
                    if (IGITNavigatorService.get().isLegacyMode()) {
                        mode = RemoteHandler.NORMAL_MODE;
                    }
                    handler = new DefaultGitHandler(mode, branch, gitInfoResolver, credProvider);
                } else {
                    handler = new GitHandler(mode, branch, gitInfoResolver, credProvider);
                }
                // The handler is registered before it is opened, so a failing open leaves an entry
                // that the catch block must remove.
                handlers.put(key, handler);
            }
            if (openIt && !handler.isOpened()) {
                handler.open();
            }
        } catch (Exception e) {
            if (handler != null) {
                // Removing through the values view drops the map entry that holds this handler.
                handlers.values().remove(handler);
            }
            exception = e;
            throw new RuntimeException(e);
        }
        // custom debug/dev mode
        if (CommonsPlugin.isDebugMode() || CommonsPlugin.isDevMode()) {
            // Logs the requested project next to the handler's project, since a shared
            // standard-mode handler can report a different one.
            ExceptionHandler.logDebug("getHandler, project: " + project.getTechnicalLabel() + ", mode: " + mode + ", branch: "
                    + branch + ", handler project: " + handler.getCurrentProject().getTechnicalLabel());
        }
        return handler;
    }

    /**
     * Offline, the resolver is built with false; online, it is built with the credential provider
     * type reported by the client.
     */
    private static GitInfoResolver createResolver(org.talend.core.model.properties.Project project) throws Exception {
        GitInfoResolver gitInfoResolver = null;
        if (ProxyRepositoryFactory.getInstance().getRepositoryContext().isOffline()) {
            gitInfoResolver = new GitInfoResolver(project, false);
        } else {
            GitCredentialProviderType credentialProviderType = ClientFactory.getInstance().getClient()
                    .getGitCredentialProviderType();
            gitInfoResolver = new GitInfoResolver(project, credentialProviderType);
        }
        return gitInfoResolver;
    }

    /**
     * Does nothing once full logon has finished. Before that, the first call records the selected
     * connection, and a later call with a different one replaces it and clears every cached
     * handler.
     */
    private static void checkConnection() {
        if (ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
            return; // nothing to be cleaned.
        }

        ConnectionBean conn = LoginHelper.getInstance().getCurrentSelectedConnBean();

        if (currentConnection == null) {
            currentConnection = conn;
        } else {
            if (!currentConnection.equals(conn)) {
                currentConnection = conn;
                clean();
            }
        }
    }

    /**
     * Example: location "L" and branch "b" give "L" in standard mode and "L/b" otherwise. If the
     * server URL can't be cleaned, the exception propagates to the caller.
     */
    private static String getKey(org.talend.core.model.properties.Project project, String branch, boolean standardMode)
            throws Exception {
        String location = GitHandler.getGitServerUrlClean(project);
        String key = standardMode ? location : location + "/" + branch;
        return key;
    }

    /**
     * These overloads unwrap the EMF project and default the branch to the project's current
     * branch and the mode to -1, meaning it is chosen automatically.
     */
    public static GitHandler getHandler(Project project, String branchName) {
        return getHandler(project, branchName, true);
    }

    public static GitHandler getHandler(Project project, String branchName, boolean openItIfNeeded) {
        return getHandler(project.getEmfProject(), -1, branchName, openItIfNeeded);
    }

    public static GitHandler getHandler(Project project, int mode) {
        return getHandler(project, mode, GITUtil.getCurrentBranch(project));
    }

    public static GitHandler getHandler(Project project, int mode, boolean openItIfNeeded) {
        return getHandler(project.getEmfProject(), mode, GITUtil.getCurrentBranch(project), openItIfNeeded);
    }

    public static GitHandler getHandler(Project project, int mode, boolean openItIfNeeded, boolean standardMode) {
        return getHandler(project.getEmfProject(), mode, GITUtil.getCurrentBranch(project), openItIfNeeded, standardMode);
    }

    public static GitHandler getHandler(Project project, int mode, String branchName) {
        return getHandler(project.getEmfProject(), mode, branchName, true);
    }

    public static GitHandler getHandler(Project project) {
        return getHandler(project, -1, GITUtil.getCurrentBranch(project));
    }

    public static GitHandler getHandler(Project project, boolean openItIfNeeded) {
        return getHandler(project.getEmfProject(), -1, GITUtil.getCurrentBranch(project), openItIfNeeded);
    }

    public static GitHandler getHandler(org.talend.core.model.properties.Project project) {
        return getHandler(project, -1, GITUtil.getCurrentBranch(project));
    }

    /**
     * Both accessors return live views of the cache, so removing through them removes the cached
     * handler.
     */
    public static Collection<GitHandler> getHandlers() {
        return handlers.values();
    }

    public static Set<String> getHandlerKeys() {
        return handlers.keySet();
    }

    /**
     * Uses the project's current branch and the same standard-mode rule as getHandler, so it
     * answers whether getHandler would reuse a handler.
     */
    public static boolean containsHandler(Project project) {
        if (project == null) {
            return false;
        }
        return containsHandler(project, GITUtil.getCurrentBranch(project),
                isStandardModeBeforeSwitching == null ? GITUtil.isStandardMode() : isStandardModeBeforeSwitching
                        .booleanValue());
    }

    public static boolean containsHandler(Project project, boolean standardMode) {
        if (project == null) {
            return false;
        }
        return containsHandler(project, GITUtil.getCurrentBranch(project), standardMode);
    }

    public static boolean containsHandler(Project project, String branch) {
        return containsHandler(project, branch,
                isStandardModeBeforeSwitching == null ? GITUtil.isStandardMode() : isStandardModeBeforeSwitching
                        .booleanValue());
    }

    /**
     * Returns false for a null project, a project without URL, or when the key can't be computed;
     * in the last case the exception is only logged.
     */
    public static boolean containsHandler(Project project, String branch, boolean standardMode) {
        if (project == null) {
            return false;
        }
        boolean isContains = false;
        try {
            String projUrl = project.getEmfProject().getUrl();
            if (projUrl == null) {
                return false;
            }
            String key = getKey(project.getEmfProject(), branch, standardMode);
            isContains = handlers.containsKey(key);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return isContains;
    }

    /**
     * May return a failure from an earlier getHandler call, even if later calls succeeded.
     */
    public static Exception getException() {
        return exception;
    }

}
