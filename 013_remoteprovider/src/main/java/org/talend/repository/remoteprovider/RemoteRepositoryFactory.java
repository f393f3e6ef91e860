/*
 * Connects the studio to a remote administration server and fronts a storage-specific repository
 * factory. At logon it authenticates through an IClient, works out whether the user is read-only,
 * walks the main project and its reference projects recursively, checks product versions and
 * required features, and only then lets the delegate factory open each project. After logon,
 * almost every repository operation is forwarded unchanged to that delegate, so the delegate must
 * have been chosen by initProjectRepository or getReferenceSettingContent before those calls. A
 * SessionManager thread keeps a server session alive by scheduling a keep-alive job every minute.
 * It asks the user what to do when the session is taken away and switches the factory offline or
 * reconnects. The readonly flag, the session manager and the delegate are shared between the logon
 * path, that background thread and the UI refresh code.
 */
package org.talend.repository.remoteprovider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.OperationCancelException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.exception.WarningException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.CommonUIPlugin;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.data.container.RootContainer;
import org.talend.commons.utils.system.EclipseCommandLine;
import org.talend.core.CorePlugin;
import org.talend.core.PluginChecker;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.ContextItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.MigrationTask;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.SpagoBiServer;
import org.talend.core.model.properties.Status;
import org.talend.core.model.properties.User;
import org.talend.core.model.properties.UserProjectAuthorization;
import org.talend.core.model.properties.UserProjectAuthorizationType;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.IRepositoryWorkUnitListener;
import org.talend.core.model.repository.LockInfo;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.DynamicButtonBean;
import org.talend.core.repository.model.DynamicChoiceBean;
import org.talend.core.repository.model.DynamicFieldBean;
import org.talend.core.repository.model.ILockBean;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.core.service.ICloudSignOnService;
import org.talend.core.service.IStudioLiteP2Service;
import org.talend.core.services.IGITProviderService;
import org.talend.core.utils.DialogUtils;
import org.talend.core.utils.ELoginInfoCase;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.repository.ProjectManager;
import org.talend.repository.ReferenceProjectProvider;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.repository.remoteprovider.i18n.Messages;
import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.repository.ui.login.LoginHelper;
import org.talend.repository.ui.views.IRepositoryView;

/**
 * Implements the repository factory contract by delegation and the connection-status contract by
 * turning the project read-only while offline and restoring the earlier read-only mode on relogon.
 */
public class RemoteRepositoryFactory implements IRepositoryFactory, IConnectionStatusChangable {

    /**
     * Shared logger for version-check messages, Git storage cleanup errors and headless version
     * warnings.
     */
    private static final Logger LOGGER = Logger.getLogger(RemoteRepositoryFactory.class);

    /**
     * Key under which getAdminUrl reads the administration server URL from the RepositoryContext
     * field map.
     */
    public static final String ADMIN_URL_FIELD_NAME = "url";

    private String id;

    private String name;

    private boolean displayToUser;

    private boolean authenticationNeeded;

    private List<DynamicFieldBean> fields = new ArrayList<DynamicFieldBean>();

    private List<DynamicButtonBean> buttons = new ArrayList<DynamicButtonBean>();

    /**
     * Client for the administration server; reassigned by beforeLogon (online only), readProject,
     * createProject and enableSandboxProject, then used by delegateBeforeLogon to authenticate and
     * passed to each new SessionManager.
     */
    private IClient administratorClient;

    /**
     * Storage-specific factory that receives the forwarded calls. It is null until
     * initProjectRepository or getReferenceSettingContent selects one. handleLoginProblem and a
     * cancelled delegateBeforeLogon2 set it back to null. Only initialize, logOffProject and the
     * no-argument unloadResources check it for null before use.
     */
    IRepositoryFactory delegateRepositoryFactory;

    /**
     * Indicates if the user has read only rights on the current project.
     */
    private volatile boolean readonly;

    /**
     * The read-only value captured at logon and again whenever the factory goes offline;
     * relogonAfterOffline restores readonly from it once the session is back.
     */
    private boolean readonlyModeBeforeKicked;

    /**
     * Replaced on every handleSession call after the previous manager has been interrupted; stays
     * null until the first online logon, and handleSessionException reads it when not offline.
     */
    private SessionManager sessionManager;

    /**
     * Makes sure the delegate's doCleanBeforeLogon runs at most once per logon even though
     * delegateBeforeLogon2 runs once per project; beforeLogon sets it back to false.
     */
    private boolean isCleaned = false;

    /**
     * Cache variable: If a reference project's (main or reference project) has been logged in by this main project,
     * record the project's label here. Use to cache some information and prevent re-authenticate the project.
     */
    private Set<String> logonRefProjectSet = new HashSet<String>();

    /**
     * Projects in the order delegateBeforeLogon finished them. A project is appended only after
     * all its references, so references come before the projects that use them and the main
     * project is last. Cleared at the start of beforeLogon.
     */
    private List<Project> logonProjectList = new ArrayList<Project>();

    /*
     * (non-Javadoc)
     *
     * @see org.talend.core.repository.model.IRepositoryFactory#getId()
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id.
     *
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.core.repository.model.IRepositoryFactory#getName()
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.core.repository.model.IRepositoryFactory#isAuthenticationNeeded()
     */
    public boolean isAuthenticationNeeded() {
        return authenticationNeeded;
    }

    /**
     * Sets the authenticationNeeded.
     *
     * @param authenticationNeeded the authenticationNeeded to set
     */
    public void setAuthenticationNeeded(boolean authenticationNeeded) {
        this.authenticationNeeded = authenticationNeeded;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.core.repository.model.IRepositoryFactory#isDisplayToUser()
     */
    public boolean isDisplayToUser() {
        return displayToUser;
    }

    /**
     * Sets the displayToUser.
     *
     * @param displayToUser the displayToUser to set
     */
    public void setDisplayToUser(boolean displayToUser) {
        this.displayToUser = displayToUser;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.core.repository.model.IRepositoryFactory#getFields()
     */
    public List<DynamicFieldBean> getFields() {
        // Returns the live list, so callers that add to it change this factory's fields.
        return fields;
    }

    /**
     * Sets the fields.
     *
     * @param fields the fields to set
     */
    public void setFields(List<DynamicFieldBean> fields) {
        this.fields = fields;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.core.repository.model.IRepositoryFactory#getButtons()
     */
    public List<DynamicButtonBean> getButtons() {
        return buttons;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.core.repository.model.IRepositoryFactory#getChoices()
     */
    public List<DynamicChoiceBean> getChoices() {
        // No choice beans are offered by this provider.
        return Collections.<DynamicChoiceBean> emptyList();
    }

    /**
     * Git read-only mode always wins. Otherwise a pending session failure is shown in a message
     * box at most once, because exceptionDisplayed stays true until a session is opened or
     * continued again, and the cached readonly flag is returned whatever the failure was.
     */
    public boolean isUserReadOnlyOnCurrentProject() {
        if (IGITProviderService.get().isReadOnlyMode()) {
            return true;
        }
        try {
            // Without the boolean argument this returns at once in offline mode, so no session
            // error is surfaced while offline.
            handleSessionException();
        } catch (Exception e) {
            if (!sessionManager.exceptionDisplayed) {
                sessionManager.exceptionDisplayed = true;
                MessageBoxExceptionHandler.process(e);
            }
        }
        return readonly;
    }

    private String getAdminUrl() {
        // The field map holds untyped values, so the URL is cast to String.
        return (String) getRepositoryContext().getFields().get(ADMIN_URL_FIELD_NAME);
    }

    private RepositoryContext getRepositoryContext() {
        // The repository context is stored as an untyped property on the core plugin context under
        // the name repositoryContext.
        RepositoryContext repositoryContext = (RepositoryContext) CorePlugin.getContext()
                .getProperty("repositoryContext");
        return repositoryContext;
    }

    /**
     * Builds a client for the configured admin URL and lets checkVersion throw on an incompatible
     * server. Non-fatal server warnings become one WarningException; for example, the warnings "a"
     * and "b" give the localized prefix followed by "a\nb".
     */
    public void checkAvailability() throws PersistenceException {
        IClient administratorClient = ClientFactory.getInstance().getClient(getAdminUrl());
        administratorClient.checkVersion();
        List<String> warnings = administratorClient.getWarnings();
        if (warnings.size() > 0) {
            throw new WarningException(Messages.getString("RemoteRepositoryFactory_Warning")
                    + StringUtils.join(warnings.toArray(), "\n")); //$NON-NLS-1$
        }
    }

    /**
     * Only the EMF project inside the existing context Project is swapped. Code already holding
     * the context Project object therefore sees the server's or reference project's data without
     * the context entry itself being replaced.
     */
    private void replaceRepositoryContextProject(Project project) {
        getRepositoryContext().getProject().setEmfProject(project.getEmfProject());
    }

    /**
     * Logon order: reset the per-logon state, ask the server whether remote mode is supported,
     * open a session, work out read-only rights, run delegateBeforeLogon over the whole reference
     * tree, clear old Git storage, and finally publish the read-only state.
     */
    @Override
    public void beforeLogon(IProgressMonitor monitor, Project project)
            throws PersistenceException, LoginException {
        // if clean occured before instead of doCleanBeforeLogon(), so reset the fleg.
        isCleaned = false;
        ClientFactory clientFactory = ClientFactory.getInstance();
        // Drops cached clients so this logon builds new ones for the current server settings.
        clientFactory.clean();
        logonProjectList.clear();
        boolean isOfflineMode = getRepositoryContext().isOffline();
        try {
            boolean forceLocalMode = false;
            // The server is only contacted online. Headless runs count as supporting remote mode,
            // so forceLocalMode is only set by an interactive client whose server says no.
            if (!isOfflineMode) {
                administratorClient = clientFactory.getClient();
                // if the server don't support remote mode, set a param to force to use local mode.
                boolean isSupportRemoteMode = administratorClient.isSupportRemoteMode() || CommonsPlugin.isHeadless();
                forceLocalMode = !isSupportRemoteMode;
            }

            if (forceLocalMode) {
                // In forced local mode the context is told to skip the update step at logon;
                // otherwise the LoginHelper records the update status of this project.
                getRepositoryContext().setNoUpdateWhenLogon(true);
            } else {
                LoginHelper.getInstance().saveUpdateStatus(project);
            }
        } catch (Exception e) {
            // A failure while probing the server is reported and logon carries on with the
            // settings already in place.
            ExceptionHandler.process(e);
        }
        User user = getRepositoryContext().getUser();
        if (!isOfflineMode) {
            // Opens a session for this user, project and branch; handleSession throws if the
            // server refused it.
            handleSession(user, getRepositoryContext().getClearPassword(), project.getLabel(),
                    ProjectManager.getCurrentBranchLabel(project));
        }
        readonly = false;

        if (sessionManager != null && sessionManager.isKickedOff()) {
            // A session that has been kicked off leaves the project read-only regardless of the
            // user's authorization.
            readonly = true;
        } else {
            readonly = validateReadOnlyRight(project, user);
        }

        // Saved so relogonAfterOffline can restore the rights the user had before being kicked off
        // or going offline.
        readonlyModeBeforeKicked = readonly;

        // The returned project is the server's copy after authentication online, or a new wrapper
        // offline; the Git cleanup below works on that copy.
        project = delegateBeforeLogon(monitor, project, user, getRepositoryContext().getClearPassword());

        try {
            IGITProviderService gps = IGITProviderService.get();
            if (gps != null && gps.isGITProject(project) && gps.isStandardMode()) {
                IGITProviderService.get().clearOldStorage(monitor, project);
            }
        } catch (Exception e) {
            // Cleanup failures are only logged and do not stop the logon.
            LOGGER.error(e);
        }
        // The last thing of the beforeLogon is to set the status of readOnly.
        refreshProjectReadonlyStatus(readonly, false);
    }

    /**
     * Checks whether the user only has read-only rights on the project.
     *
     * @param proj the project that needs to be checked
     * @param user the user to be tested
     * @return true if the user's authorization on the project is read-only
     */
    private boolean validateReadOnlyRight(Project proj, User user) {
        // Only UserProjectAuthorization objects stored in the project's own EMF resource are
        // considered.
        Collection<UserProjectAuthorization> userAutorizations = EcoreUtil.getObjectsByType(proj.getEmfProject().eResource()
                .getContents(), PropertiesPackage.eINSTANCE.getUserProjectAuthorization());
        boolean retValue = false;
        // Every entry whose user login matches is looked at and the last one decides. For example,
        // READ_WRITE then READ_ONLY for the same login gives true; no matching entry gives false.
        for (Object element : userAutorizations) {
            UserProjectAuthorization authorization = (UserProjectAuthorization) element;
            if (authorization.getUser() != null //
                    && authorization.getUser().getLogin().equals(user.getLogin())) {
                retValue = UserProjectAuthorizationType.READ_ONLY_LITERAL.equals(authorization.getType());
            }
        }
        return retValue;
    }

    /**
     * Logs one project and, recursively, all its valid reference projects before the delegate
     * factory. For the main project it then checks versions, runs the delegate's beforeLogon on
     * every collected project and checks required features. A key of the form
     * branch/technicalLabel, such as "master/DEMO", recorded in ProjectManager prevents the same
     * branch of a project being processed twice.
     */
    private Project delegateBeforeLogon(IProgressMonitor monitor, Project project, User user,
            String pwd)
            throws LoginException, PersistenceException {
        String branch = ProjectManager.getInstance().getMainProjectBranch(project);
        Set<String> beforeLogonRecord = ProjectManager.getInstance().getBeforeLogonRecords();
        // When no branch is known yet the record is not consulted, so the project is processed and
        // its branch is resolved below.
        if (branch != null && !branch.isEmpty()) {
            String key = branch + "/" + project.getTechnicalLabel();
            if (beforeLogonRecord.contains(key)) {
                return project;
            }
        }

        Project curProject = project;
        if (!getRepositoryContext().isOffline()) {
            // remember this due to we will replace project in getRepositoryContext() after auth.
            curProject = administratorClient.authenticate(project, user, pwd);
            curProject.setMainProject(project.isMainProject());

            // replace the current user in RepositoryContext by the remote one
            if (project.isMainProject()) {
                // Only the main project's user list is used to replace the context user;
                // replaceRepositoryContextUser throws if the login is not found there.
                replaceRepositoryContextUser(curProject);
            }
        } else {
            // Offline there is no server copy, so the local EMF project is wrapped again. Only
            // valid references are handed to ReferenceProjectProvider, and nothing is stored when
            // none are valid.
            curProject = new Project(project.getEmfProject());
            curProject.setMainProject(project.isMainProject());

            List<ProjectReference> allProjectReferenceList = project.getEmfProject().getReferencedProjects();
            if (allProjectReferenceList != null) {
                List<ProjectReference> projectReferenceList = new ArrayList<ProjectReference>();
                for (ProjectReference projectReference : allProjectReferenceList) {
                    if (ProjectManager.validReferenceProject(curProject.getEmfProject(), projectReference)) {
                        projectReferenceList.add(projectReference);
                    }
                }
                if (projectReferenceList.size() > 0) {
                    ReferenceProjectProvider.setTacReferenceList(project.getTechnicalLabel(), projectReferenceList);
                }
            }
        }
        // Must run after the server copy is in hand, because that copy is what may carry the
        // technical user that computeOTP removes.
        computeOTP(curProject);

        String branchForMainProject = ProjectManager.getInstance().getMainProjectBranch(curProject);

        // With no branch recorded, Git and NONE storage use the Git service's default branch,
        // falling back to "master" when that is blank or the lookup fails. Any other storage
        // cannot guess a branch and aborts logon.
        if (branchForMainProject == null) {
            ProjectUrl.ProjectStorage projStorage = ProjectUrlHelper.fromProject(curProject.getEmfProject()).getStorage();
            switch (projStorage) {
            // Falls through to the NONE case on purpose so both storages share the default-branch
            // lookup.
            case GIT:
                // In case of git repositories, assume they have a default branch.
            case NONE:
                try {
                    IGITProviderService gps = IGITProviderService.get();
                    if (gps != null) {
                        branchForMainProject = gps.getDefaultBranch(curProject);
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
                if (StringUtils.isBlank(branchForMainProject)) {
                    branchForMainProject = "master";
                }
                break;
            default:
                throw new PersistenceException(
                        Messages.getString("RemoteRepositoryFactory_cannotMakeSureDefaultBranch", curProject.getLabel()));
            }
        }

        // Picks or reuses the delegate factory that fits this project's storage and lets it
        // prepare the local repository for the branch.
        initProjectRepository(curProject, branchForMainProject);

        // Recorded under the resolved branch, so a later call for the same project and branch
        // returns straight away at the check above.
        beforeLogonRecord.add(branchForMainProject + "/" + curProject.getTechnicalLabel());

        logonRefProjectSet.clear();

        // check any project referenced to same project with different branch
        Map<String, String> refBranchesMap = new HashMap<>();
        // Each valid reference is wrapped as a non-main project, given its branch and logged
        // recursively; references that share one repository with the main project reuse the main
        // branch (see getRefBranch).
        for (ProjectReference projectRef : curProject.getProjectReferenceList()) {
            if (!logonRefProjectSet.contains(projectRef.getReferencedProject().getTechnicalLabel())
                    && ProjectManager.validReferenceProject(curProject.getEmfProject(), projectRef)) {
                Project refProject = new Project(projectRef.getReferencedProject());
                refProject.setMainProject(false);

                String refTechnicalLabel = refProject.getTechnicalLabel();
                String refBranch = refBranchesMap.get(refTechnicalLabel);
                String realReferencedBranch = getRefBranch(projectRef);

                // A second valid reference with the same technical label in this project's
                // reference list aborts logon with a message naming both branches.
                if (refBranch != null) {
                    throw new LoginException(Messages.getString("RemoteRepositoryFactory_RefProjectWithTwoBranchesMessage",
                            refTechnicalLabel, refBranch, realReferencedBranch)); //$NON-NLS-1$
                } else {
                    refBranchesMap.put(refTechnicalLabel, realReferencedBranch);
                    // The branch is stored before the recursive call so that delegateBeforeLogon
                    // finds it through getMainProjectBranch for the reference.
                    ProjectManager.getInstance().setMainProjectBranch(refProject, realReferencedBranch);
                }
                delegateBeforeLogon(monitor, refProject, user, pwd);
                logonRefProjectSet.add(refProject.getTechnicalLabel());
            }
        }

        // Appended after its references, which keeps references ahead of the projects that use
        // them in logonProjectList.
        logonProjectList.add(curProject);
        if (curProject.isMainProject()) {
            // Called again because the recursive calls for references may have switched the
            // delegate to another storage; this puts the main project's delegate back before the
            // migration steps.
            initProjectRepository(curProject, branchForMainProject);

            // check all project version (main project and reference project, if have) before logon.
            checkAllProjectVersion(monitor, curProject);

            // do delegateBeforeLogon2 as reversed logon order, in case any project was migrated that may affect other
            // logon project.
            for (Project pro : logonProjectList) {
                // replace the current project in RepositoryContext by the one returned from Administrator
                replaceRepositoryContextProject(pro);

                delegateBeforeLogon2(monitor, pro);
                // check all required features and bundles are installed for current project
                checkRequiredFeatures(monitor, pro);
            }
            return curProject;
        }

        return curProject;
    }

    /**
     * Returns the branch to use for a reference project.
     *
     * @param refProject
     * @return the main project's branch if both projects are in the same git repository, else the referenced branch
     */
    protected String getRefBranch(ProjectReference refProject) {
        String realReferencedBranch = refProject.getReferencedBranch();
        if (IGITProviderService.get() != null && IGITProviderService.get().isStandardMode()) {
            String mainGitUrl = IGITProviderService.get()
                    .getCleanGitRepositoryUrl(ProjectManager.getInstance().getCurrentProject().getEmfProject());
            String refGitUrl = IGITProviderService.get().getCleanGitRepositoryUrl(refProject.getReferencedProject());
            if (StringUtils.equals(mainGitUrl, refGitUrl)) {
                // re-use main project's branch
                realReferencedBranch = ProjectManager.getInstance()
                        .getMainProjectBranch(ProjectManager.getInstance().getCurrentProject());
            }
        }
        return realReferencedBranch;
    }

    /**
     * main project and reference project, if have, check the versions before logon.
     *
     * @param monitor
     *
     * @param curProject
     * @return the result of the project compatibility check in Studio Lite, else false.
     * @throws LoginException
     * @throws PersistenceException
     */
    private boolean checkAllProjectVersion(IProgressMonitor monitor, Project curProject)
            throws LoginException, PersistenceException {

        List<Project> allProjects = ProjectManager.getInstance().getAllReferencedProjects();
        // The main project is added to the list of referenced projects so that one loop covers all
        // of them.
        allProjects.add(curProject);

        Map<String, String> projVerMap = ProjectManager.getInstance().getProjectLabelWithOriginVersion();
        for (Project pro : allProjects) {
            String projectVersion = loadProjectProVersion(pro);
            // In development mode without SWTBot a project with no version is treated as matching
            // the studio's internal version, which keeps it out of both warnings.
            if (Platform.inDevelopmentMode()) {
                if (!PluginChecker.isSWTBotLoaded()) {
                    // if official version is null, just use internal version instead.
                    if (projectVersion == null) {
                        projectVersion = VersionUtils.getInternalVersion();
                    }
                }
            }
            projVerMap.put(pro.getLabel(), projectVersion);
        }
        // Checked and runtime failures from the Studio Lite check, other than logon and
        // persistence failures, are wrapped so callers only see those two exception types.
        if (PluginChecker.isStudioLite()) {
            try {
                return IStudioLiteP2Service.get().checkProjectCompatibility(monitor, curProject);
            } catch (LoginException e) {
                throw e;
            } catch (PersistenceException e) {
                throw e;
            } catch (Exception e) {
                throw new PersistenceException(e);
            }
        }
        // Passing -skipProjectVersionCheck true on the command line skips the comparison and both
        // warnings; the versions have already been recorded in the map above.
        boolean skipCheck = Boolean.parseBoolean(EclipseCommandLine.getEclipseArgument("-skipProjectVersionCheck"));
        if (skipCheck) {
            return false;
        }

        String studioVerStr = VersionUtils.getInternalVersion();
        Version studioVer = new Version(studioVerStr);
        List<String> needToUpgradeProjects = new ArrayList<>();
        Version greatestVersion = null;
        Project greatestVersionProject = null;

        // Each version has its branding removed before being parsed as an OSGi version. Example
        // with studio 8.0.1: project A at 7.3.1 goes to the upgrade list, project B at 8.0.2 and
        // project C at 8.0.3 are both newer, and C is kept as the greatest.
        for (Project project : allProjects) {
            String projectLabel = project.getLabel();
            if (!projVerMap.containsKey(project.getLabel())) {
                LOGGER.error("Can't projectLabel project version, normally it should never happen."); //$NON-NLS-1$
                // The map was filled for every project above, so a missing label is only logged
                // and that project is skipped.
                continue;
            }
            String projVerStr = projVerMap.get(projectLabel);
            if (StringUtils.isBlank(projVerStr)) {
                // Projects without a recorded version are left out of both warnings.
                LOGGER.info("No version found in " + projectLabel + ", skip project compatibility check."); //$NON-NLS-1$//$NON-NLS-2$
                continue;
            }
            Version projVer = new Version(VersionUtils.getProductVersionWithoutBranding(projVerStr));
            int projVerCompare = projVer.compareTo(studioVer);
            if (projVerCompare < 0) {
                needToUpgradeProjects.add(projectLabel);
                continue;
            } else if (projVerCompare > 0) {
                if (greatestVersion == null) {
                    greatestVersion = projVer;
                    greatestVersionProject = project;
                } else {
                    if (greatestVersion.compareTo(projVer) < 0) {
                        greatestVersion = projVer;
                        greatestVersionProject = project;
                    }
                }
            }
        }

        if (greatestVersion != null) {
            // The warning names the newest project's last patch, read from its org.talend.core.tis
            // project preferences, and falls back to the parsed version, such as 8.0.3, when that
            // preference is empty.
            ProjectPreferenceManager prefManager = new ProjectPreferenceManager(greatestVersionProject,
                    "org.talend.core.tis", //$NON-NLS-1$
                    false);
            String remoteLastPatchName = prefManager.getValue("last.patch");
            if (StringUtils.isEmpty(remoteLastPatchName)) {
                remoteLastPatchName = greatestVersion.toString();
            }
            showCheckVersionError(null, ELoginInfoCase.STUDIO_LOWER_THAN_PROJECT,
                    Messages.getString("RemoteRepositoryFactory.logonWarningTitle"),
                    Messages.getString("RemoteRepositoryFactory.productionLower01", remoteLastPatchName));
        }

        if (needToUpgradeProjects.size() > 0) {
            // Labels are joined with ", ", so two outdated projects A and B are shown as "A, B"
            // together with the studio version.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < needToUpgradeProjects.size(); i++) {
                if (i > 0) {
                    sb.append(", "); //$NON-NLS-1$
                }
                sb.append(needToUpgradeProjects.get(i));
            }
            showCheckVersionError(null, ELoginInfoCase.STUDIO_HIGHER_THAN_PROJECT,
                    Messages.getString("RemoteRepositoryFactory.logonWarningTitle"),
                    Messages.getString("RemoteRepositoryFactory.productionNewer", sb.toString(), studioVerStr));
            return false;
        }

        return false;
    }

    /**
     * Headless runs only log: an exception at error level, a studio newer than the project as a
     * warning, and any other case as an error. With a UI, an exception opens an error dialog and
     * the version cases store the message in the matching ELoginInfoCase before opening the shared
     * warning dialog; both wait for the UI thread.
     */
    private void showCheckVersionError(final Exception ex, ELoginInfoCase eLoginInfoCase, String title, String errorMsg) {
        if (CommonsPlugin.isHeadless()) {
            if (ex != null) {
                LOGGER.error(ex.getLocalizedMessage());
            } else {
                if (eLoginInfoCase != null) {
                    if (ELoginInfoCase.STUDIO_HIGHER_THAN_PROJECT == eLoginInfoCase) {
                        LOGGER.warn(title + ":" + errorMsg); //$NON-NLS-1$
                    } else {
                        LOGGER.error(title + ":" + errorMsg); //$NON-NLS-1$
                    }
                }
            }
            return;
        }

        if (ex != null) {
            // syncExec blocks the logon thread until the user closes the error dialog.
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    MessageDialog.openError(Display.getDefault().getActiveShell(),
                            Messages.getString("RemoteRepositoryFactory.logonWarningTitle"), ex.getLocalizedMessage());
                }
            });
        } else {
            if (eLoginInfoCase != null) {
                if (ELoginInfoCase.STUDIO_HIGHER_THAN_PROJECT == eLoginInfoCase) {
                    // The message is put into the enum constant itself, so DialogUtils picks it up
                    // from there when the dialog opens.
                    ELoginInfoCase.STUDIO_HIGHER_THAN_PROJECT.setContents(new String[] { errorMsg });
                    DialogUtils.setWarningInfo(ELoginInfoCase.STUDIO_HIGHER_THAN_PROJECT);
                    DialogUtils.syncOpenWarningDialog(Messages.getString("RemoteRepositoryFactory.logonWarningTitle"));
                } else {
                    ELoginInfoCase.STUDIO_LOWER_THAN_PROJECT.setContents(new String[] { errorMsg });
                    DialogUtils.setWarningInfo(ELoginInfoCase.STUDIO_LOWER_THAN_PROJECT);
                    DialogUtils.syncOpenWarningDialog(Messages.getString("RemoteRepositoryFactory.logonWarningTitle"));
                }
            }
        }
    }

    /**
     * Prefers the project file stored in the workspace project named after the technical label, so
     * a version written by the last migration is seen even if the in-memory EMF project is older;
     * without that file the in-memory value is used.
     */
    private String loadProjectProVersion(Project pro) throws PersistenceException {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject eclipseProject = workspace.getRoot().getProject(pro.getTechnicalLabel());
        XmiResourceManager xmiResourceManager = new XmiResourceManager();
        org.talend.core.model.properties.Project emfProject = pro.getEmfProject();
        if (xmiResourceManager.hasTalendProjectFile(eclipseProject)) {
            emfProject = xmiResourceManager.loadProject(eclipseProject);
        }
        return emfProject.getProductVersion();
    }

    /**
     * Load the required features of current project and process the features installation/uninstallation, and require to
     * restart the studio when they are changed.
     *
     * @param proj
     * @throws LoginException
     */
    private void checkRequiredFeatures(IProgressMonitor monitor, Project proj)
            throws LoginException {
        try {
            if (!proj.isMainProject()) {
                return;
            }
            IStudioLiteP2Service p2Service = IStudioLiteP2Service.get();
            if (p2Service != null) {
                // get the profile for project
                String profKey = p2Service.getProfileIdForProject(proj.getTechnicalLabel(), true);
                // set the current project profile key
                p2Service.setProfileKey(profKey);
                IProgressMonitor subMonitor = SubMonitor.convert(monitor);
                int adaptResult = p2Service.adaptFeaturesForProject(subMonitor, proj);
                // 1: a restart is required, 2: the user cancelled
                if (1 == adaptResult) {
                    final String disableLoginDialog = "--disableLoginDialog"; //$NON-NLS-1$
                    EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand(disableLoginDialog, null, false, true);
                    throw new LoginException(1, "restart"); //$NON-NLS-1$
                } else if (2 == adaptResult) {
                    throw new LoginException(2, Messages.getString("ProxyRepositoryFactory.login.ex.userCancel"));
                }
            }
        } catch (IStudioLiteP2Service.AbsStudioLiteP2Exception e) {
            // P2 failures stop the logon only when they say the process must break; otherwise they
            // are reported and logon continues.
            if (e.needBreakProcess()) {
                throw new LoginException(e.getMessage(), e);
            }
            ExceptionHandler.process(e);
        } catch (LoginException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure is wrapped so the caller only has to handle LoginException.
            throw new LoginException(e.getMessage(), e);
        }
    }

    /**
     * For the main project, finds the first technical user in the project resource, sets the
     * one-time-password flag on the context and removes that user from the resource. With no
     * technical user the flag is reset to false. Reference projects leave the flag untouched.
     */
    private void computeOTP(Project project) {
        if (!project.isMainProject()) {
            return;
        }
        Resource resource = project.getEmfProject().eResource();
        Collection<User> users = EcoreUtil.getObjectsByType(resource.getContents(),
                PropertiesPackage.eINSTANCE.getUser());
        for (User user : users) {
            if (user != null && user.isTechnical()) {
                getRepositoryContext().setOtp(true);
                resource.getContents().remove(user);
                return;
            }
        }
        getRepositoryContext().setOtp(false);
    }

    /**
     * Replaces the context user with the server's user object for the same person, matching each
     * remote user first by login and then by LDAP login. With no match an IllegalStateException
     * aborts the logon.
     */
    private void replaceRepositoryContextUser(Project project) {
        Resource resource = project.getEmfProject().eResource();
        Collection<User> remoteUsers = EcoreUtil.getObjectsByType(resource.getContents(),
                PropertiesPackage.eINSTANCE.getUser());
        String userLogin = getRepositoryContext().getUser().getLogin();
        for (User remoteUser : remoteUsers) {
            if (remoteUser.getLogin().equals(userLogin)) {
                getRepositoryContext().setUser(remoteUser);
                return;
            }

            String ldapLogin = remoteUser.getLdapLogin();
            if (ldapLogin != null && ldapLogin.equals(userLogin)) {
                getRepositoryContext().setUser(remoteUser);
                return;
            }
        }
        throw new IllegalStateException(Messages.getString("RemoteRepositoryFactory_NotFoundUserMessage"));
    }

    /**
     * Runs the delegate's beforeLogon for one project after the one-time cleanup and, online,
     * after checking that the project URL can be reached. A failed URL check is reported with the
     * URL location.
     */
    private void delegateBeforeLogon2(IProgressMonitor monitor, Project project)
            throws PersistenceException {
        // ProjectUrl
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project.getEmfProject());
        doCleanBeforeLogon();
        // in offline mode, can't check the project's url.
        if (!getRepositoryContext().isOffline()) {
            try {
                IProjectUrlCheck projectUrlCheck = ImplementationHelper.getProjectUrlCheck(projectUrl);
                projectUrlCheck.check(project.getEmfProject());
            } catch (Exception e) {
                throw new PersistenceException(
                        Messages.getString("RemoteRepositoryFactory_ConnectFailureMessage", projectUrl.getLocation()), e); //$NON-NLS-1$
            }
        }
        // Repository
        try {
            delegateRepositoryFactory.beforeLogon(monitor, project);
        } catch (OperationCanceledException e) {
            // A cancelled logon drops the delegate and the context project so the next attempt
            // starts from scratch, and the cancellation itself is rethrown unchanged.
            delegateRepositoryFactory = null;
            getRepositoryContext().setProject(null);
            throw e;
        } catch (Exception e) {
            // handleLoginProblem also drops the delegate and context project, and its result is
            // thrown here.
            throw handleLoginProblem(e);
        }
    }

    /**
     * Only delegates of the remote-provider base type get the cleanup, and the flag is set only
     * then. With any other delegate, a later project in the same logon can still run the cleanup
     * once the delegate type changes.
     */
    private void doCleanBeforeLogon() {
        if (!isCleaned) {
            if (delegateRepositoryFactory instanceof AbstractRemoteProviderRepositoryFactory) {
                ((AbstractRemoteProviderRepositoryFactory) delegateRepositoryFactory).doCleanBeforeLogon();
                // if doCleanBeforeLogon was invoked, just set fleg to true.
                // and make it reset in next login.
                this.isCleaned = true;
            }
        }
    }

    /**
     * Opens a project and then its references through the delegate, inside a repository work unit.
     */
    @Override
    public void logOnProject(final IProgressMonitor monitor, Project project)
            throws LoginException, PersistenceException {
        // The key is recorded before any work is done. That stops re-entry from the recursive
        // reference loop and duplicate calls, and it also means a project whose logon failed is
        // not retried under the same key.
        String recordKey = ProjectManager.getInstance().getMainProjectBranch(project) + "/" + project.getTechnicalLabel();
        Set<String> logonRecords = ProjectManager.getInstance().getLogonRecords();
        if (logonRecords.contains(recordKey)) {
            return; // logged-in.
        }
        logonRecords.add(recordKey);
        try {
            boolean isMainProject = project.isMainProject();
            // A new Project wrapper is built from the same EMF object so the work unit does not
            // share the caller's instance; the main flag is copied because the constructor does
            // not receive it.
            project = new Project(project.getEmfProject());
            project.setMainProject(isMainProject);
            final Project myProject = project;
            String log = Messages.getString("RemoteRepositoryFactory_LogonProjectMessage", project.getLabel()); //$NON-NLS-1$
            RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(project, log) {
                /*
                 * (non-Javadoc)
                 *
                 * @see org.talend.repository.RepositoryWorkUnit#run()
                 */
                public void run() throws PersistenceException, LoginException {
                    // Valid references are logged on first, each through this same method, so
                    // their records block any repeat.
                    for (ProjectReference projectRef : myProject.getProjectReferenceList()) {
                        if (ProjectManager.validReferenceProject(myProject.getEmfProject(), projectRef)) {
                            Project refProject = new Project(projectRef.getReferencedProject());
                            refProject.setMainProject(false);
                            logOnProject(monitor, refProject);
                        }
                    }
                    // The delegate opens the current context project, so the context's EMF project
                    // is swapped to this one right before the call.
                    replaceRepositoryContextProject(myProject);
                    delegateRepositoryFactory.logOnProject(monitor, myProject);

                    // A branch left in the repository.project.branch preference is cleared and
                    // saved once the project is open, so it is not carried into the next logon.
                    ProjectPreferenceManager preferenceManager = new ProjectPreferenceManager(myProject, "org.talend.repository",
                            false);
                    String branchInforFromPref = preferenceManager
                            .getValue("repository.project.branch");
                    if (StringUtils.isNotBlank(branchInforFromPref)) {
                        preferenceManager.setValue("repository.project.branch", "");
                        preferenceManager.save();
                    }
                }
            };
            // The work unit stores the exceptions thrown in run; the two throw calls after it
            // rethrow them here, persistence failures first.
            executeRepositoryWorkUnit(repositoryWorkUnit);
            repositoryWorkUnit.throwPersistenceExceptionIfAny();
            repositoryWorkUnit.throwLoginExceptionIfAny();
        } catch (Exception e) {
            // Any failure drops the delegate and context project and reaches the caller as a
            // PersistenceException.
            throw handleLoginProblem(e);
        }
    }

    /**
     * Clears the folder caches of the context project and every project it references, ends the
     * server session, drops cached clients and logs off the delegate if there is one. Finally the
     * context's skip-update flag is reset so the next logon decides it again.
     */
    @Override
    public void logOffProject() {

        if (getRepositoryContext().getProject() != null) {
            logOffProject(getRepositoryContext().getProject(), new HashSet<String>());
        }

        closeSession();
        ClientFactory.getInstance().clean();
        if (delegateRepositoryFactory != null) {
            delegateRepositoryFactory.logOffProject();
        }
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        RepositoryContext repositoryContext = (RepositoryContext) ctx.getProperty("repositoryContext");
        repositoryContext.setNoUpdateWhenLogon(false);
    }

    /**
     * Call logOffProject on all reference projects. A reference project might be a main project of another reference
     * project.
     *
     * @param project the current main/reference project
     */
    public void logOffProject(Project project, Set<String> logOffSet) {
        for (ProjectReference projectRef : project.getProjectReferenceList(true)) {
            if (!logOffSet.contains(projectRef.getReferencedProject().getTechnicalLabel())) {

                logOffSet.add(projectRef.getReferencedProject().getTechnicalLabel());
                logOffProject(new Project(projectRef.getReferencedProject()), logOffSet);
            }
        }

        // re-init the cache of folders
        ProjectManager.getInstance().getFolders(project.getEmfProject()).clear();
    }

    /**
     * Returns the exception rather than throwing it so callers can write throw
     * handleLoginProblem(e). A PersistenceException is returned as is; any other exception is
     * wrapped.
     */
    private PersistenceException handleLoginProblem(Exception e) {
        delegateRepositoryFactory = null;
        getRepositoryContext().setProject(null);
        if (e instanceof PersistenceException) {
            return (PersistenceException) e;
        }
        return new PersistenceException(e);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.core.repository.model.IRepositoryFactory#readProject()
     */
    public Project[] readProject() throws BusinessException, PersistenceException {
        Project[] projects = null;
        if (getRepositoryContext().isOffline()) {
            projects = new LocalRepositoryFactory().readProject();
        } else {
            String adminUrl = getAdminUrl();
            User user = getRepositoryContext().getUser();
            administratorClient = ClientFactory.getInstance().getClient(adminUrl);
            projects = administratorClient.listProjects(user, getRepositoryContext().getClearPassword());

            UserAuthenticationInfoHelper.clearProjectUserAuth();
            if (projects.length > 0) {
                replaceRepositoryContextUser(projects[0]);
                for (Project project : projects) {
                    // The credentials are recorded before cleanUserAuthInfo removes them from the
                    // project URL; the reverse order would record nothing.
                    UserAuthenticationInfoHelper.setProjectUserAuth(project.getEmfProject());
                    ProjectUrlHelper.cleanUserAuthInfo(project.getEmfProject());
                }
            }
        }
        return projects;
    }

    /**
     * The unload flag is ignored and the call behaves like readProject().
     */
    public Project[] readProject(boolean unloadResource) throws PersistenceException, BusinessException {
        return this.readProject();
    }

    /**
     * Does nothing until a context with a project exists; after that it only initialises a
     * delegate that has already been chosen.
     */
    @Override
    public void initialize() throws PersistenceException {
        RepositoryContext repositoryContext = getRepositoryContext();
        if (repositoryContext == null || repositoryContext.getProject() == null) {
            return;
        }
        if (delegateRepositoryFactory != null) {
            delegateRepositoryFactory.initialize();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.talend.core.repository.model.IRepositoryFactory#setMigrationTasksDone(org.talend.core.model.general.Project,
     * java.util.List)
     */
    @Override
    public void setMigrationTasksDone(Project project, List<MigrationTask> list)
            throws PersistenceException {
        delegateRepositoryFactory.setMigrationTasksDone(project, list);
    }

    /**
     * Uses the user and clear password held in the repository context.
     */
    public Project createProject(Project projectInfor)
            throws PersistenceException {
        RepositoryContext repCtx = getRepositoryContext();
        User user = repCtx.getUser();
        String password = repCtx.getClearPassword();
        return createProject(user, password, projectInfor);
    }

    /**
     * Always asks the server at the configured admin URL, which also replaces administratorClient.
     */
    public Project createProject(User authUser, String authPassword,
            Project projectInfor) throws PersistenceException {
        String adminUrl = getAdminUrl();
        administratorClient = ClientFactory.getInstance().getClient(adminUrl);
        return administratorClient.createProject(authUser, authPassword, projectInfor);
    }

    public String isServerValid() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteObjectLogical(Project project, IRepositoryViewObject objToDelete)
            throws PersistenceException {
        delegateRepositoryFactory.deleteObjectLogical(project, objToDelete);
    }

    public void deleteObjectPhysical(Project project, IRepositoryViewObject objToDelete,
            boolean isDeleteOnRemote)
            throws PersistenceException {
        this.deleteObjectPhysical(project, objToDelete, null, isDeleteOnRemote);
    }

    @Override
    public void deleteObjectPhysical(Project project, IRepositoryViewObject objToDelete,
            String version, boolean isDeleteOnRemote)
            throws PersistenceException {
        delegateRepositoryFactory.deleteObjectPhysical(project, objToDelete, version, isDeleteOnRemote);
    }

    @Override
    public void batchDeleteObjectPhysical(Project project,
            List<IRepositoryViewObject> objToDeleteList, boolean isDeleteAllVersion, boolean isDeleteOnRemote)
            throws PersistenceException {
        delegateRepositoryFactory.batchDeleteObjectPhysical(project, objToDeleteList, isDeleteAllVersion, isDeleteOnRemote);
    }

    /**
     * Exactly one folder is passed on as a new one-element array. Null, empty, or more than one
     * folder all reach the delegate as an empty array, so a call with two folders searches without
     * folder restriction.
     */
    @Override
    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type,
            boolean withDeleted,
            boolean allVersions, IFolder... folders) throws PersistenceException {
        if (folders != null && folders.length == 1) {
            return delegateRepositoryFactory.getAll(project, type, withDeleted, allVersions, new IFolder[] { folders[0] });
        }
        return delegateRepositoryFactory.getAll(project, type, withDeleted, allVersions, new IFolder[0]);
    }

    @Override
    public List<IRepositoryViewObject> getAllVersion(Project project, String id,
            boolean avoidSaveProject) throws PersistenceException {
        return delegateRepositoryFactory.getAllVersion(project, id, avoidSaveProject);
    }

    @Override
    public List<ContextItem> getContextItem(Project project) throws PersistenceException {
        return delegateRepositoryFactory.getContextItem(project);
    }

    @Override
    public List<Status> getDocumentationStatus() throws PersistenceException {
        return delegateRepositoryFactory.getDocumentationStatus();
    }

    @Override
    public IRepositoryViewObject getLastVersion(Project project, String id)
            throws PersistenceException {
        return delegateRepositoryFactory.getLastVersion(project, id);
    }

    @Override
    public IRepositoryViewObject getLastVersion(Project project, String id, String folderPath,
            ERepositoryObjectType type) throws PersistenceException {
        return delegateRepositoryFactory.getLastVersion(project, id, folderPath, type);
    }

    @Override
    public List<ConnectionItem> getMetadataConnectionsItem(Project project)
            throws PersistenceException {
        return delegateRepositoryFactory.getMetadataConnectionsItem(project);
    }

    @Override
    public List<ModuleNeeded> getModulesNeededForJobs() throws PersistenceException {
        return delegateRepositoryFactory.getModulesNeededForJobs();
    }

    @Override
    public String getNextId() {
        return delegateRepositoryFactory.getNextId();
    }

    @Override
    public List<IRepositoryViewObject> getRecycleBinItems(Project project, boolean... options)
            throws PersistenceException {
        return delegateRepositoryFactory.getRecycleBinItems(project, options);
    }

    @Override
    public List<org.talend.core.model.properties.Project> getReferencedProjects(Project project) {
        return delegateRepositoryFactory.getReferencedProjects(project);
    }

    @Override
    public List<SpagoBiServer> getSpagoBiServer() throws PersistenceException {
        return delegateRepositoryFactory.getSpagoBiServer();
    }

    @Override
    public ERepositoryStatus getStatus(Item item) {
        return delegateRepositoryFactory.getStatus(item);
    }

    @Override
    public List<Status> getTechnicalStatus() throws PersistenceException {

        return delegateRepositoryFactory.getTechnicalStatus();

    }

    @Override
    public Property getUptodateProperty(Project project, Property property)
            throws PersistenceException {
        return delegateRepositoryFactory.getUptodateProperty(project, property);
    }

    @Override
    public Boolean hasChildren(Object parent) {
        return delegateRepositoryFactory.hasChildren(parent);
    }

    @Override
    public boolean isNameAvailable(Project project, Item item, String name,
            List<IRepositoryViewObject>... givenList) throws PersistenceException {
        return delegateRepositoryFactory.isNameAvailable(project, item, name, givenList);
    }

    @Override
    public boolean lock(Item item) throws PersistenceException, LoginException {
        return delegateRepositoryFactory.lock(item);
    }

    /**
     * Switching offline stores the current read-only value, makes the project read-only and
     * refreshes the repository view. It then registers relogonAfterOffline as the Git navigator's
     * way back online and tells the delegate if it supports connection changes. Returns true only
     * when the delegate was told.
     */
    @Override
    public boolean offline() throws PersistenceException {
        readonlyModeBeforeKicked = readonly;
        refreshProjectReadonlyStatus(true, true);
        // The callback may only throw unchecked exceptions, so checked failures from
        // relogonAfterOffline are wrapped in RuntimeException while runtime ones pass through
        // unchanged.
        IGITNavigatorService.get().offline(() -> {
            try {
                return relogonAfterOffline();
            } catch (Throwable t) {
                if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                }
                throw new RuntimeException(t);
            }
        });
        if (delegateRepositoryFactory instanceof IConnectionStatusChangable) {
            ((IConnectionStatusChangable) delegateRepositoryFactory).offline();
            return true;
        }
        return false;
    }

    /**
     * Opens a new session for the current context project and branch. If the server kicks the user
     * off again, it returns false and the project stays read-only. Otherwise the read-only value
     * saved before going offline is restored and the delegate is told, which yields true if the
     * delegate supports connection changes.
     */
    @Override
    public boolean relogonAfterOffline() throws PersistenceException {
        boolean connected = false;
        try {
            handleSession(
                    getRepositoryContext().getUser(), getRepositoryContext().getClearPassword(),
                    getRepositoryContext().getProject().getLabel(), ProjectManager.getCurrentBranchLabel(getRepositoryContext().getProject()));
            connected = !sessionManager.isKickedOff();
        } catch (Throwable t) {
            // Every failure, checked or not, reaches the caller wrapped as a RuntimeException.
            throw new RuntimeException(t);
        }
        if (!connected) {
            return false;
        }
        refreshProjectReadonlyStatus(readonlyModeBeforeKicked, true);
        if (delegateRepositoryFactory instanceof IConnectionStatusChangable) {
            ((IConnectionStatusChangable) delegateRepositoryFactory).relogonAfterOffline();
            return true;
        }
        return false;
    }

    /**
     * Sets the flag and mirrors it in the ReadOnlyUser system property as "true" or "false". When
     * asked and the workbench is running, it queues a UI refresh: focus the repository view and
     * reselect its selection, or initialise the repository viewers when no view is open.
     */
    private void refreshProjectReadonlyStatus(boolean isReadonly, boolean needRefreshView) {
        readonly = isReadonly;
        System.getProperties().put("ReadOnlyUser", new Boolean(readonly).toString()); //$NON-NLS-1$
        if (needRefreshView && PlatformUI.isWorkbenchRunning()) {
            // asyncExec lets background callers, such as the session thread, return without
            // waiting for the UI thread.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    IRepositoryView repView = RepositoryManagerHelper.findRepositoryView();
                    if (repView != null) {
                        repView.setFocus();

                        // refresh remote repository
                        StructuredViewer structuredViewer = repView.getViewer();
                        if (structuredViewer != null) {
                            // setSelection method refreshes all elements.
                            // refresh() method refreshes only one element(null in this case)
                            structuredViewer.setSelection(structuredViewer.getSelection());
                        }
                    } else {
                        IDesignerCoreService.get().initRepoViewers();
                    }
                }
            });
        }
    }

    @Override
    public Property reload(Property property) throws PersistenceException {
        return delegateRepositoryFactory.reload(property);
    }

    @Override
    public Property reload(Property property, IFile file) throws PersistenceException {
        return delegateRepositoryFactory.reload(property, file);
    }

    @Override
    public void save(Project project, Item item) throws PersistenceException {
        delegateRepositoryFactory.save(project, item);
    }

    @Override
    public void save(Project project, Item item, boolean isMigrationTask) throws PersistenceException {
        delegateRepositoryFactory.save(project, item, isMigrationTask);
    }

    @Override
    public void save(Project project, Property property) throws PersistenceException {
        delegateRepositoryFactory.save(project, property);
    }

    @Override
    public void saveProject(Project project) throws PersistenceException {
        delegateRepositoryFactory.saveProject(project);
    }

    @Override
    public boolean setAuthorByLogin(Item item, String login) throws PersistenceException {
        return delegateRepositoryFactory.setAuthorByLogin(item, login);
    }

    @Override
    public void setDocumentationStatus(List<Status> list) throws PersistenceException {
        delegateRepositoryFactory.setDocumentationStatus(list);
    }

    @Override
    public void setSpagoBiServer(List<SpagoBiServer> list) throws PersistenceException {
        delegateRepositoryFactory.setSpagoBiServer(list);
    }

    @Override
    public void setTechnicalStatus(List<Status> list) throws PersistenceException {
        delegateRepositoryFactory.setTechnicalStatus(list);
    }

    @Override
    public boolean unlock(Item item) throws PersistenceException, LoginException {
        return delegateRepositoryFactory.unlock(item);
    }

    @Override
    public RootContainer<String, IRepositoryViewObject> getRoutineFromProject(Project project)
            throws PersistenceException {
        return delegateRepositoryFactory.getRoutineFromProject(project);
    }

    @Override
    public void deleteFolder(Project project, ERepositoryObjectType type, IPath path)
            throws PersistenceException {
        delegateRepositoryFactory.deleteFolder(project, type, path);
    }

    @Override
    public Item copy(Item item, IPath path) throws PersistenceException, BusinessException {
        return delegateRepositoryFactory.copy(item, path);
    }

    @Override
    public Item copy(Item item, IPath path, boolean changeLabelWithCopyPrefix) throws PersistenceException, BusinessException {
        return delegateRepositoryFactory.copy(item, path, changeLabelWithCopyPrefix);
    }

    @Override
    public Item copy(Item originalItem, IPath path, String newItemName) throws PersistenceException, BusinessException {
        return delegateRepositoryFactory.copy(originalItem, path, newItemName);
    }

    @Override
    public void create(Project project, Item item, IPath path, boolean... isImportItem)
            throws PersistenceException {
        delegateRepositoryFactory.create(project, item, path, isImportItem);
    }

    @Override
    public Folder createFolder(Project project, ERepositoryObjectType type, IPath path,
            String label) throws PersistenceException {
        return delegateRepositoryFactory.createFolder(project, type, path, label);
    }

    @Override
    public boolean isPathValid(Project project, ERepositoryObjectType type, IPath path,
            String label) throws PersistenceException {
        return delegateRepositoryFactory.isPathValid(project, type, path, label);
    }

    @Override
    public void moveFolder(ERepositoryObjectType type, IPath sourcePath, IPath targetPath) throws PersistenceException {
        delegateRepositoryFactory.moveFolder(type, sourcePath, targetPath);
    }

    @Override
    public void moveObject(IRepositoryViewObject objToMove, IPath newPath) throws PersistenceException {
        delegateRepositoryFactory.moveObject(objToMove, newPath);
    }

    @Override
    public void renameFolder(ERepositoryObjectType type, IPath path, String label) throws PersistenceException {
        delegateRepositoryFactory.renameFolder(type, path, label);
    }

    @Override
    public void restoreObject(IRepositoryViewObject objToRestore, IPath path) throws PersistenceException {
        delegateRepositoryFactory.restoreObject(objToRestore, path);
    }

    @Override
    public void restoreObject(Project project, IRepositoryViewObject objToRestore, IPath path)
            throws PersistenceException {
        delegateRepositoryFactory.restoreObject(project, objToRestore, path);
    }

    @Override
    public void updateItemsPath(ERepositoryObjectType type, IPath targetPath) throws PersistenceException {
        delegateRepositoryFactory.updateItemsPath(type, targetPath);
    }

    /**
     * Work units, including the one built by logOnProject, are executed by the delegate, so it has
     * to be set first.
     */
    @Override
    public void executeRepositoryWorkUnit(RepositoryWorkUnit workUnit) {
        delegateRepositoryFactory.executeRepositoryWorkUnit(workUnit);
    }

    @Override
    public void unloadResources(Property property) {
        delegateRepositoryFactory.unloadResources(property);
    }

    @Override
    public void unloadResources() {
        // Unlike the other forwards this tolerates a missing delegate, so it can be called before
        // logon or after a failed one.
        if (delegateRepositoryFactory != null) {
            delegateRepositoryFactory.unloadResources();
        }
    }

    @Override
    public void unloadResources(String uriString) {
        delegateRepositoryFactory.unloadResources(uriString);
    }

    /**
     * Ends any previous session first so only one manager exists. start() opens the new session
     * synchronously and starts the keep-alive thread only on success. The stored failure is then
     * checked even in offline mode, so a refused session aborts the caller.
     */
    private void handleSession(User user, String pwd, String projectLabel, String branchLabel)
            throws PersistenceException, LoginException {
        closeSession();
        sessionManager = new SessionManager(administratorClient, user, pwd, projectLabel, branchLabel, this);
        sessionManager.start();
        handleSessionException(true);
    }

    private void closeSession() {
        if (sessionManager != null) {
            sessionManager.interrupt();
        }
    }

    private void handleSessionException() throws LoginException, PersistenceException {
        handleSessionException(false);
    }

    /**
     * Rethrows the failure stored by the session manager. A LoginException keeps its type and any
     * other failure becomes a PersistenceException; both keep only the message. They record no
     * stack trace and print as the bare message, so dialogs show just the server's text. With
     * checkWithOfflineMode false, nothing is thrown while the context is offline.
     */
    private void handleSessionException(boolean checkWithOfflineMode) throws LoginException, PersistenceException {
        if (!checkWithOfflineMode && getRepositoryContext().isOffline()) {
            return;
        }
        if (sessionManager.exception != null) {
            try {
                throw sessionManager.exception;
            } catch (LoginException e) {
                throw new LoginException(e.getMessage()) {

                    @Override
                    public synchronized Throwable fillInStackTrace() {
                        return null;
                    }

                    @Override
                    public String toString() {
                        return getMessage();
                    }
                };
            } catch (Exception e) {
                throw new PersistenceException(e.getMessage()) {

                    @Override
                    public synchronized Throwable fillInStackTrace() {
                        return null;
                    }

                    @Override
                    public String toString() {
                        return getMessage();
                    }
                };
            }
        }
    }

    @Override
    public List<IRepositoryViewObject> getAllVersion(Project project, String id,
            String relativeFolder, ERepositoryObjectType type)
            throws PersistenceException {
        return delegateRepositoryFactory.getAllVersion(project, id, relativeFolder, type);
    }

    @Override
    public FolderItem getFolderItem(Project project, ERepositoryObjectType itemType, IPath path) {
        return delegateRepositoryFactory.getFolderItem(project, itemType, path);
    }

    @Override
    public void addRepositoryWorkUnitListener(IRepositoryWorkUnitListener listener) {
        delegateRepositoryFactory.addRepositoryWorkUnitListener(listener);
    }

    @Override
    public void reloadProject(Project project) throws PersistenceException {
        delegateRepositoryFactory.reloadProject(project);
    }

    public boolean enableSandboxProject() throws PersistenceException {
        String adminUrl = getAdminUrl();
        User user = getRepositoryContext().getUser();
        administratorClient = ClientFactory.getInstance().getClient(adminUrl);
        return administratorClient.enableSandboxProject(user, getRepositoryContext().getClearPassword());
    }

    public boolean isLocalConnectionProvider() throws PersistenceException {
        return false;
    }

    /**
     * Builds view objects for the non-folder children of one folder item, setting each item's
     * parent to that folder. Children without a property are removed from the folder instead of
     * returned. A missing folder item gives an empty list.
     */
    public List<IRepositoryViewObject> getMetadataByFolder(Project project,
            ERepositoryObjectType itemType, IPath path) {
        FolderItem currentFolderItem = getFolderItem(project, itemType, path);
        if (currentFolderItem == null) {
            return Collections.emptyList();
        }
        List<Item> invalidItems = new ArrayList<>();
        List<IRepositoryViewObject> toReturn = new ArrayList<>();
        for (Item curItem : currentFolderItem.getChildren()) {
            if (!(curItem instanceof FolderItem)) {
                Property property = curItem.getProperty();
                if (property != null) {
                    // Makes sure each returned item points back to the folder it was listed from.
                    property.getItem().setParent(currentFolderItem);
                    RepositoryViewObject object = new RepositoryViewObject(property);
                    if (object != null) {
                        toReturn.add(object);
                    }
                } else {
                    // items without property are removed from the folder
                    invalidItems.add(curItem);
                }
            }
        }
        // Invalid children are collected first and removed after the loop so that the iteration
        // over the same children list is not disturbed.
        currentFolderItem.getChildren().removeAll(invalidItems);
        return toReturn;
    }

    @Override
    public XmiResourceManager getResourceManager() {
        return this.delegateRepositoryFactory.getResourceManager();
    }

    @Override
    public void deleteFolder(Project project, ERepositoryObjectType type, IPath path,
            boolean fromEmptyRecycleBin) throws PersistenceException {
        delegateRepositoryFactory.deleteFolder(project, type, path, fromEmptyRecycleBin);

    }

    @Override
    public void deleteObjectPhysical(Project project, IRepositoryViewObject objToDelete,
            String version, boolean fromEmptyRecycleBin, boolean isDeleteOnRemote)
            throws PersistenceException {
        delegateRepositoryFactory.deleteObjectPhysical(project, objToDelete, version, fromEmptyRecycleBin, isDeleteOnRemote);
    }

    @Override
    public Folder createFolder(Project project, ERepositoryObjectType type, IPath path,
            String label, boolean isImportItem) throws PersistenceException {
        return delegateRepositoryFactory.createFolder(project, type, path, label, isImportItem);
    }

    @Override
    public RootContainer<String, IRepositoryViewObject> getTdqRepositoryViewObjects(
            Project project, ERepositoryObjectType type, String folderName, boolean[] options)
            throws PersistenceException {
        return delegateRepositoryFactory.getTdqRepositoryViewObjects(project, type, folderName, options);
    }

    /**
     * Lock checks are not offered by this factory; calling it always fails.
     */
    public boolean canLock(Item item) throws PersistenceException {
        throw new PersistenceException("wrong method called"); //$NON-NLS-1$
    }

    public boolean canUnlock(Item item) throws PersistenceException {
        throw new PersistenceException("wrong method called"); //$NON-NLS-1$
    }

    @Override
    public void executeMigrations(Project mainProject, boolean beforeLogon, SubMonitor monitorWrap)
            throws PersistenceException {
        delegateRepositoryFactory.executeMigrations(mainProject, beforeLogon, monitorWrap);
    }

    @Override
    public RootContainer<String, IRepositoryViewObject> getMetadata(Project project,
            ERepositoryObjectType type, boolean... options) throws PersistenceException {
        return delegateRepositoryFactory.getMetadata(project, type, options);
    }

    @Override
    public RootContainer<String, IRepositoryViewObject> getRootContainerFromType(Project project, ERepositoryObjectType type) {
        return delegateRepositoryFactory.getRootContainerFromType(project, type);
    }

    @Override
    public LockInfo getLockInfo(Item item) {
        return delegateRepositoryFactory.getLockInfo(item);
    }

    public IRepositoryFactory getDelegateRepositoryFactory() {
        return this.delegateRepositoryFactory;
    }

    @Override
    public String getNavigatorViewDescription() {
        return this.delegateRepositoryFactory.getNavigatorViewDescription();
    }

    @Override
    public void updateLockStatus() throws PersistenceException {
        // Read-only users and connections that are not remote have no locks to refresh.
        if (readonly || !LoginHelper.isRemotesConnection()) {
            return;
        }
        delegateRepositoryFactory.updateLockStatus();
    }

    @Override
    public boolean isModified(Object property) {
        return this.delegateRepositoryFactory.isModified(property);
    }

    @Override
    public void moveObjectMulti(IRepositoryViewObject[] objToMove, IPath newPath) throws PersistenceException {
        this.delegateRepositoryFactory.moveObjectMulti(objToMove, newPath);
    }

    @Override
    public RootContainer<String, IRepositoryViewObject> getObjectFromFolder(Project project, ERepositoryObjectType type,
            String folderName, int options) throws PersistenceException {
        return this.delegateRepositoryFactory.getObjectFromFolder(project, type, folderName, options);
    }

    @Override
    public void afterLogon(IProgressMonitor monitor) {
        this.delegateRepositoryFactory.afterLogon(monitor);
    }

    @Override
    public String getStorage() {
        return delegateRepositoryFactory.getStorage();
    }

    @Override
    public void setStorage(String storage) {
        delegateRepositoryFactory.setStorage(storage);
    }

    @Override
    public List<ILockBean> getAllRemoteLocks() {
        // Returns an empty list rather than asking the delegate when the user is read-only or the
        // connection is not remote.
        if (readonly || !LoginHelper.isRemotesConnection()) {
            return new ArrayList<>();
        }
        return delegateRepositoryFactory.getAllRemoteLocks();
    }

    @Override
    public Project[] readProject(boolean local, boolean reuseExisting, IProject... eclipseProjects)
            throws PersistenceException {
        return delegateRepositoryFactory.readProject(local, reuseExisting, eclipseProjects);
    }

    public void loadProjectAndSetContext(IProject eclipseProject) throws PersistenceException {

    }

    @Override
    public void loadProjectAndSetContext(Project project, IProject eclipseProject,
            boolean updateCurrentProject)
            throws PersistenceException {
        delegateRepositoryFactory.loadProjectAndSetContext(project, eclipseProject, updateCurrentProject);
    }

    /**
     * Reuses the delegate while its storage name matches the project's storage; otherwise, or when
     * none exists, a new delegate is obtained for the project URL. For example, a project stored
     * in GIT keeps a delegate reporting "GIT", and a project with no storage keeps whatever
     * delegate exists. For the main project on a remote-provider delegate, the current read-only
     * flag and the reference-project settings are then passed to the delegate.
     */
    @Override
    public void initProjectRepository(Project project, String branchForMainProject)
            throws PersistenceException {
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project.getEmfProject());
        if (delegateRepositoryFactory == null || (projectUrl.getStorage() != null
                && !projectUrl.getStorage().name().equals(delegateRepositoryFactory.getStorage()))) {
            delegateRepositoryFactory = ImplementationHelper.getRepositoryFactory(projectUrl);
        }

        delegateRepositoryFactory.initProjectRepository(project, branchForMainProject);

        if (project.isMainProject()
                && delegateRepositoryFactory instanceof AbstractRemoteProviderRepositoryFactory) {
            AbstractRemoteProviderRepositoryFactory remoteProviderRepositoryFactory = (AbstractRemoteProviderRepositoryFactory) delegateRepositoryFactory;
            remoteProviderRepositoryFactory.setUserReadOnlyOnCurrentProject(readonly);
            remoteProviderRepositoryFactory.readRefPorjectSettingFormTag(project);
        }
    }

    /**
     * Uses the same storage-based choice of delegate as initProjectRepository before asking it for
     * the reference settings of the given branch.
     */
    @Override
    public byte[] getReferenceSettingContent(Project project, String branch)
            throws PersistenceException {
        ProjectUrl projectUrl = ProjectUrlHelper.fromProject(project.getEmfProject());
        if (delegateRepositoryFactory == null || (projectUrl.getStorage() != null
                && !projectUrl.getStorage().name().equals(delegateRepositoryFactory.getStorage()))) {
            delegateRepositoryFactory = ImplementationHelper.getRepositoryFactory(projectUrl);
        }
        return delegateRepositoryFactory.getReferenceSettingContent(project, branch);
    }

    @Override
    public boolean isRepositoryBusy() {
        return delegateRepositoryFactory.isRepositoryBusy();
    }

    @Override
    public RepositoryWorkUnit getWorkUnitInProgress() {
        return delegateRepositoryFactory.getWorkUnitInProgress();
    }

    @Override
    public void deleteOldVersionPhysical(Project project, IRepositoryViewObject objToDelete,
            String version) throws PersistenceException {
        delegateRepositoryFactory.deleteOldVersionPhysical(project, objToDelete, version);

    }

    @Override
    public void batchDeleteOldVersionsPhysical(Project project,
            List<IRepositoryViewObject> objToDeleteList, boolean isDeleteOnRemote, IProgressMonitor monitor)
            throws PersistenceException {
        delegateRepositoryFactory.batchDeleteOldVersionsPhysical(project, objToDeleteList, isDeleteOnRemote, monitor);
    }

    /**
     * Owns one server session. start() opens the session on the caller's thread and only then
     * launches the keep-alive thread. run() schedules ContinueSessionJob about once a minute, and
     * interrupt() closes the session. A sessionId of -9 means no session is held. All session
     * changes are made while holding this object's monitor, except the cloud close-session path in
     * interrupt.
     */
    protected static class SessionManager extends Thread {

        /**
         * One minute in milliseconds between keep-alive attempts.
         */
        private static final long REFRESH_INTERVAL = 1 * 60 * 1000;

        /**
         * Five seconds in milliseconds between retries after a failed keep-alive call.
         */
        private static final long RECONNECT_INTERVAL = 5000;

        private volatile IClient client;

        private User user;

        /**
         * -9 marks that no session is held; it is distinct from the -1 that
         * SessionIdPersister.load returns when nothing is stored.
         */
        private volatile long sessionId = -9;

        /**
         * Last session failure, read by handleSessionException on other threads; cleared whenever
         * a session is opened or continued.
         */
        protected Exception exception;

        /**
         * Set once a failure has been shown so isUserReadOnlyOnCurrentProject does not show it
         * again; cleared with the exception.
         */
        protected boolean exceptionDisplayed = false;

        private SessionIdPersister idPersister = new SessionIdPersister();

        private String pwd;

        private String projectLabel;
        private String branchLabel;

        private RemoteRepositoryFactory remoteRepositoryFactory;

        public SessionManager(IClient administratorClient, User user, String pwd, String projectLabel, String branchLabel,
                RemoteRepositoryFactory remoteRepositoryFactory) {
            this.client = administratorClient;
            this.user = user;
            this.pwd = pwd;
            this.projectLabel = projectLabel;
            this.branchLabel = branchLabel;
            this.remoteRepositoryFactory = remoteRepositoryFactory;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Thread#start()
         */
        @Override
        public synchronized void start() {
            // Overrides Thread.start so that opening the session happens synchronously; the thread
            // itself is started by initClient only after a session exists.
            this.initClient(true);
        }

        /**
         * Opens a new session on the client and optionally starts the session refresh thread.
         *
         */
        private void initClient(boolean needSuperStart) {
            if (CommonsPlugin.isHeadless()) {
                return;
            }
            try {
                synchronized (this) {
                    String responseMessage;
                    while (true) {
                        // The kicked-off flag is cleared before each attempt so the check below
                        // only reflects this attempt's answer.
                        client.setKickedOffStatus(false);
                        responseMessage = client.openSession(user, this.getLatestToken(), projectLabel, branchLabel);
                        if (client.isKickedOff()) {
                            // ask whether reconnect
                            if (!showConnectStatusChangeDialog(responseMessage)) {
                                remoteRepositoryFactory.offline();
                                exception = new OperationCancelException(responseMessage);
                                return;
                            }
                        } else {
                            break;
                        }
                    }
                    // The response is expected to be the numeric session id; a non-numeric answer
                    // throws NumberFormatException, which is stored below and does not lead to
                    // continuing an old session.
                    sessionId = Long.valueOf(responseMessage);
                    idPersister.save(sessionId);
                    exception = null;
                    exceptionDisplayed = false;
                }
                // reconnect passes false because the keep-alive thread is already running and a
                // thread can only be started once.
                if (needSuperStart) {
                    super.start();
                }
            } catch (Exception e) {
                exception = e;
                // Only persistence failures try the stored id; every other failure is just stored
                // for handleSessionException.
                if (!(e instanceof PersistenceException)) {
                    return;
                }
                // If connection was shut down unexpectedly then client should try to continue old session
                long oldSessionId = idPersister.load();
                synchronized (this) {
                    // -1 means no id was persisted, for example after clearStoredSessionInfos, so
                    // there is nothing to continue.
                    if (oldSessionId != -1) {
                        try {
                            client.continueSession(user, oldSessionId, this.getLatestToken(), projectLabel, branchLabel);
                            sessionId = oldSessionId;
                            exception = null;
                            exceptionDisplayed = false;
                            if (needSuperStart) {
                                super.start();
                            }
                        } catch (Exception e1) {
                            exception = e1;
                        }
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            if (CommonsPlugin.isHeadless()) {
                return;
            }
            ContinueSessionJob continueSessionJob = new ContinueSessionJob(
                    Messages.getString("RemoteRepositoryFactory_ConnectStatusChangeProgressBar.Title")); //$NON-NLS-1$
            continueSessionJob.setUser(false);
            continueSessionJob.setPriority(Job.INTERACTIVE);
            try {
                // An interrupted sleep is ignored and clears the interrupt flag; the loop also
                // checks sessionId, which clearSession sets back to -9.
                sleep(REFRESH_INTERVAL);
            } catch (InterruptedException e1) {
            }

            ICloudSignOnService cloudSignOnService = ICloudSignOnService.get();
            while (isAlive() && this.sessionId != -9 && !Thread.currentThread().isInterrupted()) {
                boolean canContinue = true;
                if (cloudSignOnService != null && cloudSignOnService.isReloginDialogRunning()) {
                    canContinue = false;
                }

                if (canContinue && continueSessionJob.getState() == Job.NONE) {
                    continueSessionJob.schedule();
                    try {
                        continueSessionJob.join();
                    } catch (InterruptedException e) {
                        ExceptionHandler.process(e);
                    }
                }
                try {
                    sleep(REFRESH_INTERVAL);
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Reflects the client's last answer; false while no client is set.
         */
        public boolean isKickedOff() {
            if (client != null && client.isKickedOff()) {
                return true;
            }
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Thread#interrupt()
         */
        @Override
        public void interrupt() {
            if (CommonsPlugin.isHeadless()) {
                return;
            }
            super.interrupt();
            ICloudSignOnService cloudSignOnService = ICloudSignOnService.get();
            if (cloudSignOnService != null && cloudSignOnService.isSignViaCloud() && cloudSignOnService.isCloseSession()) {
                // If current is relogining in progess, no need to lock on SessionManager, because currently is trying
                // to use new session id to keep session available.
                this.clearSession();
            } else {
                synchronized (this) {
                    this.clearSession();
                }
            }
        }

        /**
         * Closes the server session unless the server already kicked the user off or cloud sign-on
         * handles the close, then forgets the persisted id. Any exception is swallowed, and in
         * that case the id stays stored and sessionId keeps its value.
         */
        private void clearSession() {
            if (sessionId != -9) {
                try {
                    if (!client.isKickedOff()) {
                        ICloudSignOnService cloudSignOnService = ICloudSignOnService.get();
                        if (cloudSignOnService == null || !cloudSignOnService.isSignViaCloud()) {
                            // if is relogin dialog, will close session on cloud sign on dialog, so don't close it here.
                            client.closeSession(user, sessionId, this.getLatestToken(), projectLabel, branchLabel);
                        }
                    }
                    clearStoredSessionInfos();
                } catch (Exception e) {
                }
            }
        }

        private void clearStoredSessionInfos() {
            idPersister.delete();
            sessionId = -9;
        }

        /**
         * Asks the user on the UI thread whether to reconnect, showing the server's message as the
         * cause. The FutureTask runs inside syncExec and get() then returns its answer; only the
         * first button, Yes, gives true.
         */
        private boolean showConnectStatusChangeDialog(String causedBy) throws InterruptedException, ExecutionException {
            final String message = Messages.getString("RemoteRepositoryFactory_ConnectStatusChangeDialog.message.confirm"); //$NON-NLS-1$
            FutureTask<Boolean> showConnectStatusDialog = new FutureTask<Boolean>(new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    ExceptionMessageDialog dialog = new ExceptionMessageDialog(DisplayUtils.getDefaultShell(),
                            Messages.getString("RemoteRepositoryFactory_ConnectStatusChangeDialog.title"), //$NON-NLS-1$
                            null, message, MessageDialog.QUESTION,
                            new String[] { Messages.getString("ExceptionMessageDialog.Yes"), //$NON-NLS-1$
                                    Messages.getString("ExceptionMessageDialog.No") }, 0, null); //$NON-NLS-1$
                    dialog.setExceptionString(
                            Messages.getString("RemoteRepositoryFactory_ConnectStatusChangeDialog.message.causedby", causedBy)); //$NON-NLS-1$

                    if (dialog.open() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }

            });
            Display.getDefault().syncExec(showConnectStatusDialog);
            return showConnectStatusDialog.get();
        }

        /**
         * One keep-alive pass, run as a system job at interactive priority. The outer loop repeats
         * only through the retry path; every other outcome reaches a break, so each scheduling
         * makes at most one successful continue call.
         */
        class ContinueSessionJob extends Job {

            boolean isInDebugMode = CommonsPlugin.isDebugMode();

            /**
             * Creates the job that keeps the session alive.
             *
             * @param name
             */
            public ContinueSessionJob(String name) {
                super(name);
            }

            /*
             * (non-Javadoc)
             *
             * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
             */
            protected IStatus run(IProgressMonitor monitor) {
                while (true) {
                    synchronized (SessionManager.this) {
                        // Nothing is done once the session is cleared or the server has kicked the
                        // user off.
                        if (sessionId != -9 && !client.isKickedOff()) {
                            long newSessionId = 0;
                            String responseMessage = null;
                            // Cancel button of the progress bar is not disabled
                            if (monitor.isCanceled()) {
                                if (isInDebugMode) {
                                    System.out.println("The cancel button of ContinueSessionJob is clicked");
                                }
                                if (exception != null) {
                                    MessageBoxExceptionHandler.process(exception);
                                }
                                try {
                                    remoteRepositoryFactory.offline();
                                } catch (PersistenceException e1) {
                                    ExceptionHandler.process(e1);
                                }
                                clearStoredSessionInfos();
                                break;
                            } else {
                                try {
                                    // The server answers with a session id, or with a message when
                                    // the user has been kicked off.
                                    responseMessage = client.continueSession(user, sessionId, SessionManager.this.getLatestToken(),
                                            projectLabel, branchLabel);

                                } catch (Exception e) {
                                    setName(Messages.getString("RemoteRepositoryFactory_ContinueSessionJob.failed")); //$NON-NLS-1$
                                    exception = e;
                                    if (isInDebugMode) {
                                        e.printStackTrace();
                                    }
                                    // An authorization failure, a REST call the user cancelled or
                                    // a cancelled job all end the session. Any other failure waits
                                    // RECONNECT_INTERVAL and tries again inside the same job.
                                    boolean isAuthFail = LoginHelper.isAuthorizationException(exception);
                                    boolean userCanceled = false;
                                    if (exception.getCause() instanceof RestException) {
                                        userCanceled = ((RestException)exception.getCause()).isUserCanceled();
                                    }

                                    if (monitor.isCanceled() || userCanceled || isAuthFail) {
                                        if (isInDebugMode) {
                                            if (isAuthFail) {
                                                System.out.println(
                                                        "Connect to remote administration has an authorization failure");
                                            } else {
                                                System.out.println("The cancel button of ContinueSessionJob is clicked");
                                            }
                                        }
                                        if (exception != null) {
                                            // Fully headless and JUnit runs report through the
                                            // common handler instead of opening a dialog.
                                            if (CommonUIPlugin.isFullyHeadless() || CommonsPlugin.isJUnitTest()) {
                                                CommonExceptionHandler.process(exception);
                                            } else {
                                                // The current display is used when this code already
                                                // runs on the UI thread, otherwise the default one.
                                                Display display = Display.getCurrent() == null ? Display.getDefault()
                                                        : Display.getCurrent();
                                                if (display != null) {
                                                    display.syncExec(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            Shell shell = display.getActiveShell();
                                                            // Falls back to the workbench window's shell when no
                                                            // shell is active.
                                                            if (shell == null) {
                                                                shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                                                        .getShell();
                                                            }
                                                            MessageBoxExceptionHandler.process(exception, shell);
                                                        }
                                                    });
                                                }
                                            }
                                        }

                                        try {
                                            remoteRepositoryFactory.offline();
                                        } catch (PersistenceException e1) {
                                            ExceptionHandler.process(e1);
                                        }
                                        clearStoredSessionInfos();
                                        break;
                                    } else {
                                        // wait 5s to retry the connection
                                        try {
                                            Thread.sleep(RECONNECT_INTERVAL);
                                        } catch (Exception e1) {
                                            // nothing to do
                                        }
                                        continue;
                                    }
                                }
                            }
                            // if session was closed ask user what to do next
                            if (client.isKickedOff()) {
                                try {
                                    boolean reconnect = false;
                                    try {
                                        ICloudSignOnService cloudSignOnService = ICloudSignOnService.get();
                                        if (cloudSignOnService != null && cloudSignOnService.isSignViaCloud()
                                                && cloudSignOnService
                                                        .isRelogined4CurrentTask(ContinueSessionJob.class.getName())) {
                                            // if using cloud signon and relogin for this job, then ignore the
                                            // confirm dialog
                                            reconnect = true;
                                        } else {
                                            // if cloud signon don't exist(such as head less case), then show confirm
                                            // dialog.
                                            reconnect = showConnectStatusChangeDialog(responseMessage);
                                        }
                                    } catch (Exception e) {
                                        ExceptionHandler.process(e);
                                    }
                                    if (reconnect) {
                                        // Reauthenticates and opens a new session without starting
                                        // another thread; see reconnect.
                                        reconnect();
                                    } else {
                                        remoteRepositoryFactory.offline();
                                        clearStoredSessionInfos();
                                    }
                                } catch (Exception e) {
                                    try {
                                        remoteRepositoryFactory.offline();
                                    } catch (Exception e1) {
                                        // do nothing
                                    }
                                    clearStoredSessionInfos();
                                    Display.getDefault().syncExec(new Runnable() {

                                        @Override
                                        public void run() {
                                            MessageBoxExceptionHandler.process(e, DisplayUtils.getDefaultShell(false));
                                        }

                                    });
                                    break;
                                }
                            } else {
                                // The server may hand out a new id on continue; it is persisted
                                // only when it differs from the one held.
                                newSessionId = Long.valueOf(responseMessage);
                                if (newSessionId != sessionId) {
                                    idPersister.save(newSessionId);
                                    sessionId = newSessionId;
                                }
                                exception = null;
                                exceptionDisplayed = false;
                            }
                        }
                    }
                    // Leaves the retry loop after any pass that did not hit the retry continue.
                    break;
                }
                return org.eclipse.core.runtime.Status.OK_STATUS;
            }
        }

        /**
         * Re-authenticates every locally known reference project with the current credentials. The
         * first failure is reported as a PersistenceException naming the given project, telling
         * the user its references changed. No references means nothing to check.
         */
        private void checkAuthorizationOfReferenceProjects(Project proj) throws PersistenceException, LoginException {
            List<Project> referenceProjectsFromLocal = ProjectManager.getInstance()
                    .getAllReferencedProjects();
            if (referenceProjectsFromLocal == null || referenceProjectsFromLocal.size() == 0) {
                return;
            }
            try {
                for (Project localRefProject : referenceProjectsFromLocal) {
                    client.authenticate(localRefProject, user, this.getLatestToken());
                }
            } catch (Exception e) {
                throw new PersistenceException(Messages.getString("RemoteRepositoryFactory_ContinueSessionJob.ReferenceProjectChanged",
                        proj.getTechnicalLabel()));
            }

        }

        /**
         * Clears the kicked-off flag, then, outside cloud sign-on, authenticates the context
         * project again, checks its references, replaces the context user and recomputes read-only
         * rights. The read-only state is published in finally, so a failed check still refreshes
         * the views, using false as the value. Finally a new session is opened on the already
         * running thread.
         */
        private void reconnect() throws LoginException, PersistenceException, Exception {
            client.setKickedOffStatus(false);
            boolean isReadonly = false;
            ICloudSignOnService cloudSignOnService = ICloudSignOnService.get();
            try {
                // don't check the authorization when re-login is run under cloud mode, or else may log off studio if
                // reference project changed.
                if (cloudSignOnService == null || !cloudSignOnService.isSignViaCloud()) {
                    Project proj = client.authenticate(
                            remoteRepositoryFactory.getRepositoryContext().getProject(), user, this.getLatestToken());
                    this.checkAuthorizationOfReferenceProjects(proj);
                    // change the user context information with the logged new username/password
                    remoteRepositoryFactory.replaceRepositoryContextUser(proj);
                    isReadonly = remoteRepositoryFactory.validateReadOnlyRight(proj, user);
                }
            } finally {
                remoteRepositoryFactory.refreshProjectReadonlyStatus(isReadonly, true);
            }
            // reconnect
            initClient(false);
        }

        /**
         * Under cloud sign-on the freshest access token stands in for the password on every server
         * call; otherwise the password given at logon is used.
         */
        private String getLatestToken() throws Exception {
            if (ICloudSignOnService.get() != null && ICloudSignOnService.get().isSignViaCloud()) {
                return ICloudSignOnService.get().getLatestToken().getAccessToken();
            }
            return this.pwd;
        }

    }

    /**
     * Keeps the current session id in a file named sessionId in the plugin's state location. The
     * file path is static, so all session managers share one stored id.
     */
    private static class SessionIdPersister {

        private static File file = RemoteProviderPlugin.getDefault().getStateLocation().append("sessionId").toFile();

        /**
         * Returns -1 when the file is missing, empty or not a number, which initClient treats as
         * nothing to continue.
         */
        public long load() {
            BufferedReader fileReader = null;
            try {
                fileReader = new BufferedReader(new FileReader(file));
                return Long.parseLong(fileReader.readLine());
            } catch (Exception e) {
                return -1;
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                     }
                }
            }
        }

        /**
         * Overwrites the file with the decimal id; write failures are ignored, so the id may
         * simply not be persisted.
         */
        public void save(long id) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(file);
                fileWriter.write(String.valueOf(id));
            } catch (Exception e) {
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                     }
                }
            }
        }

        /**
         * Removes the stored id so later loads return -1.
         */
        public void delete() {
            file.delete();
        }
    }

}
