/*
 * Acts as the client side of a remote administration server reached through an ICommonRestApi. It
 * lists and authenticates projects, opens, continues and closes sessions, and locks and unlocks
 * items. It also lists execution servers, creates tasks, tags and branches, and reads artifact
 * repository settings, studio patches and update configuration. Some replies arrive as EMF objects
 * from the server's admin and conductor models, which the convert2Core* methods copy into core
 * properties objects; other replies are JSON objects read field by field into beans. Most REST
 * calls send the internal studio version held in version, and a RestException is mostly rethrown
 * as a ClientException with the same HTTP code. Shared state includes projectLabelToIdMap, filled
 * by listProjects and read by getRemoteProjectId; a kicked-off flag raised by the session calls; a
 * lazily loaded project-id map for update lookups; and a software-update repository bean refreshed
 * at most every thirty minutes.
 */
package org.talend.repository.remoteprovider.client;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.osgi.framework.Version;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ClientException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.model.TalendObject;
import org.talend.commons.utils.VersionUtils;
import org.talend.configurator.common.utils.ConfiguratorHelper;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.ExecutionVirtualServer;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.User;
import org.talend.core.model.properties.UserProjectAuthorizationType;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.update.IStudioUpdateConfig;
import org.talend.core.model.update.StudioUpdateConfig;
import org.talend.core.model.utils.LibBean;
import org.talend.core.nexus.ArtifactRepositoryBean;
import org.talend.core.nexus.IRepositoryArtifactHandler;
import org.talend.core.nexus.RepositoryArtifactHandlerManager;
import org.talend.core.repository.model.ILockBean;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.core.runtime.maven.MavenUrlHelper;
import org.talend.core.runtime.services.IMavenUIService;
import org.talend.model.tac.admin.AdminPackage;
import org.talend.model.tac.admin.Configuration;
import org.talend.model.tac.admin.UserProjectAuthorization;
import org.talend.repository.ProjectManager;
import org.talend.repository.ReferenceProjectProvider;
import org.talend.repository.remoteprovider.NexusEncryptionHelper;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.remoteprovider.ServletUtil;
import org.talend.repository.remoteprovider.i18n.Messages;
import org.talend.repository.remoteprovider.rest.KickedOffException;
import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.repository.remoteprovider.rest.request.ICommonRestApi;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;

/**
 * Abstract base for remote clients: a subclass supplies the admin URL and the ICommonRestApi, and
 * may swap the API later through setRestApi. Each instance keeps its own caches (project ids by
 * label, project ids by label and location, the software-update repository bean) for as long as it
 * lives.
 */
public abstract class AbstractClient implements IClient {

    private static Logger LOGGER = Logger.getLogger(AbstractClient.class);

    /**
     * Upper-cased storage names that listProjects accepts. The static block puts only GIT, so a
     * project whose URL JSON names any other storage is left out of the returned array.
     */
    private static Map<String, String> storageTypeMap = new HashMap<String, String>();

    /**
     * the map of the project ID. The key is composed by the project technical label and the URL.
     */
    private Map<String, String> projectIdMap = new HashMap<String, String>();

    /**
     * Raised by openSession and continueSession when the server answers with a KickedOffException,
     * and changed otherwise only through setKickedOffStatus. It is volatile so a value written on
     * one thread is seen by another thread that reads isKickedOff.
     */
    private volatile boolean isKickedOff = false;

    private static final String ERROR = "error";

    static {
        // now only IS git supported.
        storageTypeMap.put(ProjectUrl.ProjectStorage.GIT.name(), ProjectUrl.ProjectStorage.GIT.name());
    }

    private ICommonRestApi restApi;

    /**
     * Internal studio version sent with most REST calls. getStudioUpdates also parses it as an
     * OSGi Version to derive a "major.minor" studio version when none is given.
     */
    private String version = VersionUtils.getInternalVersion();

    /**
     * Admin server URL given at construction; getAllLockStatus returns null without any request
     * when it is null.
     */
    private final String adminUrl;

    /**
     * Maps a technical label to the server's numeric project id. listProjects fills it for every
     * project that passes the storage filter, including projects later dropped by the license
     * check; getRemoteProjectId reads it.
     */
    private final Map<String, Integer> projectLabelToIdMap = new HashMap<String, Integer>();

    /**
     * Configuration key whose value decides whether the shared ClientFactory stores credentials;
     * listProjects looks for it among the configuration entries in the project listing reply.
     */
    private final String SCM_POLICY_KEY = "securitypolicy.scmPolicy"; //$NON-NLS-1$

    /**
     * The policy value that turns credential storing on in listProjects;
     * deleteProjectBranchReference also sends it as a fixed argument.
     */
    private final String SCM_POLICY_STUDIO = "Studio"; //$NON-NLS-1$

    /**
     * JSON key whose non-null value switches a repository bean from user-name-and-password
     * authentication to token authentication.
     */
    private final String TOKEN_JSON_KEY = "bearerToken"; //$NON-NLS-1$

    /**
     * Cached software-update repository bean. It is replaced only when a freshly fetched server
     * passes checkConnection, so it holds the last bean that connected, or null if none has yet.
     */
    private ArtifactRepositoryBean softWareUpdateServerBean;

    /**
     * Millisecond time of the last refresh attempt of softWareUpdateServerBean. It is set before
     * the request is made, so a failed attempt also starts a new wait.
     */
    private long softWareLastTimeInMillis = 0L;

    /**
     * Refresh period: 30 * 60 * 1000 = 1,800,000 ms, that is thirty minutes between server
     * lookups.
     */
    private int timeGap = 30 * 60 * 1000;

    /**
     * Only stores its arguments and rereads the internal version; no request is sent to the server
     * here.
     */
    public AbstractClient(String adminUrl, ICommonRestApi restApi) throws ClientException {
        this.adminUrl = adminUrl;
        this.restApi = restApi;
        version = VersionUtils.getInternalVersion();
    }

    @Override
    public Project[] listProjects(User user, String password) throws BusinessException, PersistenceException {
        // Delegates with the user's login; a null user becomes a null login, which is passed on to
        // the server as it is.
        return listProjects(user == null ? null : user.getLogin(), password);
    }

    @Override
    public Project[] listProjects(String userName, String password) throws BusinessException, PersistenceException {
        try {
            // The ProjectManager id cache is cleared first, so afterwards it holds only the
            // projects cached from this reply.
            ProjectManager.clearCachedProjectIds();
            String login = userName == null ? null : userName;
            Collection<Project> projects = new ArrayList<Project>();
            EList<EObject> objects = null;

            // One reply carries projects, configuration entries, users and authorizations
            // together, which is why the whole list is also handed to copyProject for each
            // project.
            objects = restApi.listProjects(version, login, password);

            ProjectType productType = null;
            try {
                // The license's product type caps which project types are returned; the check
                // below compares ProjectType ordinals, so DI ranks below DQ, which ranks below
                // MDM.
                productType = ProjectType
                        .valueOf(ConfiguratorHelper.getProductTypeFromLicense(new TalendObject(Utils.getDefaultObjectFile()))
                                .name());
            } catch (IOException e) {
                // Failure to read the license file stops the listing with a BusinessException.
                throw new BusinessException(e);
            }

            if (CommonsPlugin.isDebugMode()) {
                LOGGER.info(String.format("Start read project list from server.")); //$NON-NLS-1$
            }

            if (objects != null) {
                for (EObject object : objects) {
                    // classifier 1: TAC project
                    if (1 == object.eClass().getClassifierID()) {
                        org.talend.model.tac.admin.Project tacProject = (org.talend.model.tac.admin.Project) object;
                        // Copied as a main project, so authorizations and technical users from the
                        // same reply are attached to it.
                        org.talend.core.model.properties.Project emfProject = copyProject(tacProject, objects, true);
                        String url = emfProject.getUrl();
                        if (url != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(url);
                                // Example: a URL of {"storage":"git",...} gives "GIT", which is in
                                // storageTypeMap, so the project stays; "svn" gives "SVN", which
                                // is not, and continue skips the project before its id goes into
                                // either cache. A URL that is not JSON or fails to yield a storage
                                // string only logs the exception and keeps the project.
                                String storageString = jsonObject.getString("storage").toUpperCase();
                                if (storageTypeMap.get(storageString) == null) {
                                    continue;
                                }
                            } catch (Exception e) {
                                ExceptionHandler.log(e.getMessage());
                            }
                        }
                        ProjectManager.cacheProjectId(tacProject.getTechnicalLabel(), tacProject.getId());
                        String type = emfProject.getType();
                        // Example with a DQ license (ordinal 1): DI (0) and DQ (1) projects are
                        // added, while an MDM (2) project is only logged as not authorised. A
                        // project with a null type is never added.
                        if (type != null && ProjectType.valueOf(type).ordinal() <= productType.ordinal()) {
                            Project project = new Project(emfProject);
                            projects.add(project);
                            if (CommonsPlugin.isDebugMode()) {
                                LOGGER.info(String.format("Read project %s from server", emfProject.getTechnicalLabel())); //$NON-NLS-1$
                            }
                        } else {
                            if (CommonsPlugin.isDebugMode()) {
                                LOGGER.info(String.format("Read project %s from server but it's not authorised", emfProject.getTechnicalLabel())); //$NON-NLS-1$
                            }
                        }
                        // Recorded whether or not the project passed the license check, so
                        // getRemoteProjectId can still resolve a project that is not in the
                        // returned array.
                        projectLabelToIdMap.put(tacProject.getTechnicalLabel(), tacProject.getId());

                    } else if (11 == object.eClass().getClassifierID()) {
                        // classifier 11: TAC configuration entry
                        Configuration config = (Configuration) object;

                        // Any other policy value, including null, turns credential storing off; if
                        // the reply holds several entries with this key, the last one processed
                        // decides.
                        if (SCM_POLICY_KEY.equals(config.getKey())) {
                            String scmPolicy = config.getValue();
                            if (SCM_POLICY_STUDIO.equals(scmPolicy)) {
                                ClientFactory.getInstance().setStoreCredentials(true);
                            } else {
                                ClientFactory.getInstance().setStoreCredentials(false);
                            }
                        }
                    }
                }
            }

            if (CommonsPlugin.isDebugMode()) {
                LOGGER.info(String.format("Stop read project list from server.")); //$NON-NLS-1$
            }

            // Projects keep the order of the reply; a null or empty reply gives an empty array.
            return projects.toArray(new Project[0]);

        } catch (RestException e) {
            // The REST failure is rethrown as a ClientException that carries the same HTTP code.
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    /**
     * Copies the TAC project, with its authorizations, technical users and references, into a core project.
     */
    protected org.talend.core.model.properties.Project copyProject(org.talend.model.tac.admin.Project tacProject,
            EList<EObject> objects, boolean isMainProject) {
        org.talend.core.model.properties.Project project = convert2CoreProject(tacProject);
        // All copied objects go into one temporary XMI resource so that the project, its author,
        // users, authorizations and references share a resource; the project is added first.
        Resource projectResource = new XmiResourceManager().createTempProjectResource();
        projectResource.getContents().add(project);
        if (isMainProject) {
            // Only a main project gets its author added to the resource; for other copies the
            // author is reachable only through the project.
            projectResource.getContents().add(project.getAuthor()); // add the project author
        }
        // add the UserProjectAuthorization
        Map<org.talend.model.tac.admin.User, User> usersMap = new HashMap<org.talend.model.tac.admin.User, User>();

        // Authorizations are collected from the whole reply, not just those of this project, so
        // the check below filters them.
        Collection<UserProjectAuthorization> tacUserAutorizations = EcoreUtil
                .<UserProjectAuthorization> getObjectsByType(objects, AdminPackage.eINSTANCE.getUserProjectAuthorization());
        if (isMainProject) {
            for (UserProjectAuthorization authorization : tacUserAutorizations) {

                org.talend.core.model.properties.UserProjectAuthorization userAuto = PropertiesFactory.eINSTANCE
                        .createUserProjectAuthorization();
                // Authorizations that belong to other projects in the same reply are skipped.
                if (tacProject.equals(authorization.getProject())) {
                    User user = null;
                    if (usersMap.containsKey(authorization.getUser())) {
                        user = usersMap.get(authorization.getUser());
                    } else {
                        user = convert2CoreUser(authorization.getUser(), tacProject.getUrl());
                        projectResource.getContents().add(user);
                    }

                    userAuto.setUser(user);
                    // The authorization type is matched by name between the server model's enum
                    // and the core enum.
                    userAuto.setType(UserProjectAuthorizationType.getByName(authorization.getType().getName()));
                    projectResource.getContents().add(userAuto);

                }
            }

            // add connection technical user for current project
            Collection<org.talend.model.tac.admin.User> tacUsers = EcoreUtil
                    .<org.talend.model.tac.admin.User> getObjectsByType(objects, AdminPackage.eINSTANCE.getUser());
            // Every technical user in the reply is copied, not only users linked to this project
            // by an authorization.
            for (org.talend.model.tac.admin.User tacUser : tacUsers) {
                if (tacUser.isTechnical()) {
                    User user = null;
                    user = convert2CoreUser(tacUser, tacProject.getUrl());
                    projectResource.getContents().add(user);
                }
            }
        }

        List<ProjectReference> referenceProjectList = new ArrayList<ProjectReference>();
        // Raw iterator over the server's references; each element is cast to the server model's
        // ProjectReference.
        Iterator iterator = tacProject.getReferencedProjects().iterator();
        while (iterator.hasNext()) {
            org.talend.model.tac.admin.ProjectReference tacProjectReference = (org.talend.model.tac.admin.ProjectReference) iterator
                    .next();
            // The new reference points back at project; one that fails validReferenceProject is
            // removed from the project's referenced list and is not put in the resource.
            ProjectReference projectReference = convertReferencedProjects(tacProjectReference, project);
            if (!ProjectManager.validReferenceProject(project, projectReference)) {
                project.getReferencedProjects().remove(projectReference);
            } else {
                referenceProjectList.add(projectReference);
                projectResource.getContents().add(projectReference);
            }
        }
        // The provider is updated only when at least one reference survives; with none, whatever
        // ReferenceProjectProvider already held for this label is left unchanged.
        if (referenceProjectList.size() > 0) {
            // make sure the reference from TAC is added.
            ReferenceProjectProvider.setTacReferenceList(project.getTechnicalLabel(), referenceProjectList);
        }
        // Finds the first Project in the resource; since project was added first, this returns
        // that same object.
        org.talend.core.model.properties.Project coreProject = (org.talend.core.model.properties.Project) EcoreUtil
                .getObjectByType(projectResource.getContents(), PropertiesPackage.eINSTANCE.getProject());

        return coreProject;
    }

    /**
     * Converts a TAC project reference into a core project reference of the given project.
     */
    protected ProjectReference convertReferencedProjects(org.talend.model.tac.admin.ProjectReference tacProjectReference,
            org.talend.core.model.properties.Project project) {

        ProjectReference projectReference = PropertiesFactory.eINSTANCE.createProjectReference();
        // The referenced project is a fresh copy made by convert2CoreProject, with its own
        // converted author, not an object shared with other copies.
        projectReference.setReferencedProject(convert2CoreProject(tacProjectReference.getReferencedProject()));
        projectReference.setReferencedBranch(tacProjectReference.getReferencedBranch());
        projectReference.setProject(project);
        projectReference.setBranch(tacProjectReference.getBranch());

        return projectReference;
    }

    /**
     * copy the tac project in the core project.
     */
    protected org.talend.core.model.properties.Project convert2CoreProject(org.talend.model.tac.admin.Project tacProject) {
        // Field-by-field copy; the author is converted as well, so every core project carries its
        // own new User object.
        org.talend.core.model.properties.Project coreProject = PropertiesFactory.eINSTANCE.createProject();

        coreProject.setId(tacProject.getId());
        coreProject.setLabel(tacProject.getLabel());
        coreProject.setDescription(tacProject.getDescription());
        coreProject.setLanguage(tacProject.getLanguage());
        coreProject.setTechnicalLabel(tacProject.getTechnicalLabel());
        coreProject.setCreationDate(tacProject.getCreationDate());
        coreProject.setAuthor(convert2CoreUser(tacProject.getAuthor(), tacProject.getUrl()));
        coreProject.setUrl(tacProject.getUrl());
        coreProject.setType(tacProject.getType());
        coreProject.setReference(tacProject.isReference());
        coreProject.setLocal(tacProject.isLocal());
        coreProject.setBigData(tacProject.isBigData());

        return coreProject;
    }

    /**
     * copy the tac user in the core User.
     */
    protected static User convert2CoreUser(org.talend.model.tac.admin.User tacUser, String url) {
        // Copies the login, the password bytes, names, both authentication-info fields, type,
        // additional data, the technical flag and the LDAP id and login onto a new core User.
        User coreUser = PropertiesFactory.eINSTANCE.createUser();
        coreUser.setLogin(tacUser.getLogin());
        coreUser.setPassword(tacUser.getPassword());
        coreUser.setFirstName(tacUser.getFirstName());
        coreUser.setLastName(tacUser.getLastName());
        coreUser.setAuthenticationInfo(tacUser.getAuthenticationInfo());
        coreUser.setGitAuthenticationInfo(tacUser.getGitAuthenticationInfo());
        coreUser.setType(tacUser.getType());
        coreUser.setAdditionnalData((tacUser.getAdditionnalData()));
        coreUser.setTechnical(tacUser.isTechnical());
        coreUser.setLdapId(tacUser.getLdapId());
        coreUser.setLdapLogin(tacUser.getLdapLogin());
        return coreUser;
    }

    protected static ExecutionServer convert2CoreExecutionServer(
            org.talend.model.tac.conductor.ExecutionServer tacExecutionServer) {
        // A null server gives null. convert2CoreExecutionVirtualServer never passes null here,
        // because null fails its instanceof check.
        if (tacExecutionServer == null) {
            return null;
        }

        // Ports, credentials, URLs and flags are copied one to one onto a new core
        // ExecutionServer.
        ExecutionServer coreExecutionServer = PropertiesFactory.eINSTANCE.createExecutionServer();

        coreExecutionServer.setId(tacExecutionServer.getId());
        coreExecutionServer.setLabel(tacExecutionServer.getLabel());
        coreExecutionServer.setDescription(tacExecutionServer.getDescription());
        coreExecutionServer.setHost(tacExecutionServer.getHost());
        coreExecutionServer.setPort(tacExecutionServer.getPort());
        coreExecutionServer.setFileTransfertPort(tacExecutionServer.getFileTransfertPort());
        coreExecutionServer.setActive(tacExecutionServer.isActive());
        coreExecutionServer.setMonitoringPort(tacExecutionServer.getMonitoringPort());
        coreExecutionServer.setTimeoutUnknownState(tacExecutionServer.getTimeoutUnknownState());
        coreExecutionServer.setUsername(tacExecutionServer.getUsername());
        coreExecutionServer.setPassword(tacExecutionServer.getPassword());
        coreExecutionServer.setJmxUrl(tacExecutionServer.getJmxUrl());
        coreExecutionServer.setWebConsoleUrl(tacExecutionServer.getWebConsoleUrl());
        coreExecutionServer.setTalendRuntime(tacExecutionServer.isTalendRuntime());
        coreExecutionServer.setMgmtServerPort(tacExecutionServer.getMgmtServerPort());
        coreExecutionServer.setMgmtRegPort(tacExecutionServer.getMgmtRegPort());
        coreExecutionServer.setAdminConsolePort(tacExecutionServer.getAdminConsolePort());
        coreExecutionServer.setUseSSL(tacExecutionServer.isUseSSL());
        coreExecutionServer.setInstance(tacExecutionServer.getInstance());

        return coreExecutionServer;
    }

    protected static ExecutionVirtualServer convert2CoreExecutionVirtualServer(
            org.talend.model.tac.conductor.ExecutionVirtualServer tacExecutionVirtualServer) {
        if (tacExecutionVirtualServer == null) {
            return null;
        }

        ExecutionVirtualServer coreExecutionVirtualServer = PropertiesFactory.eINSTANCE.createExecutionVirtualServer();

        coreExecutionVirtualServer.setId(tacExecutionVirtualServer.getId());
        coreExecutionVirtualServer.setLabel(tacExecutionVirtualServer.getLabel());
        coreExecutionVirtualServer.setDescription(tacExecutionVirtualServer.getDescription());
        coreExecutionVirtualServer.setActive(tacExecutionVirtualServer.isActive());

        // copy execution servers
        EList eList = tacExecutionVirtualServer.getExecutionServers();
        // Raw EList: entries that are not conductor ExecutionServers are skipped, and each one
        // kept is converted in list order and added to the virtual server's list.
        for (Object obj : eList) {
            if (obj instanceof org.talend.model.tac.conductor.ExecutionServer) {
                ExecutionServer coreServer = convert2CoreExecutionServer(
                        (org.talend.model.tac.conductor.ExecutionServer) obj);
                coreExecutionVirtualServer.getExecutionServers().add(coreServer);
            }
        }

        return coreExecutionVirtualServer;
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    @Override
    public String checkAndGetPassString(User user) {
        // Decodes the stored password bytes with the platform default charset; a user with no
        // password gives an empty string.
        byte[] password = user.getPassword();
        if (password != null) {
            return new String(password);
        }

        return "";
    }

    @Deprecated
    @Override
    public List<EObject> listExecutionServers(User user) throws BusinessException, PersistenceException {
        // Deprecated path that sends the password stored on the user rather than one supplied by
        // the caller.
        return listExecutionServers(user, checkAndGetPassString(user));
    }

    @Override
    public List<EObject> listExecutionServers(User user, String pwd) throws BusinessException, PersistenceException {
        try {
            List<EObject> objects = new ArrayList<EObject>();

            // Only non-null entries with classifier 17 that are conductor ExecutionServers are
            // converted; anything else in the reply is dropped.
            EList<EObject> objectsTemp = restApi.listExecutionServers(version, user.getLogin(), pwd);
            for (EObject object : objectsTemp) {
                // classifier 17: TAC execution server
                if (object != null && 17 == object.eClass().getClassifierID()) {
                    // TAC data model
                    if (object instanceof org.talend.model.tac.conductor.ExecutionServer) {
                        org.talend.model.tac.conductor.ExecutionServer tacExecutionServer = (org.talend.model.tac.conductor.ExecutionServer) object;
                        // copy to Core Data Model
                        ExecutionServer coreExecutionServer = convert2CoreExecutionServer(tacExecutionServer);
                        objects.add(coreExecutionServer);
                    }
                }
            }
            return objects;
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Deprecated
    @Override
    public List<EObject> listExecutionAndVirtualServers(User user) throws BusinessException, PersistenceException {
        return listExecutionAndVirtualServers(user, checkAndGetPassString(user));
    }

    @Override
    public List<EObject> listExecutionAndVirtualServers(User user, String pwd) throws BusinessException, PersistenceException {
        try {
            List<EObject> objects = new ArrayList<EObject>();

            // Same request as listExecutionServers; this variant also keeps classifier-18 virtual
            // servers, so the list mixes ExecutionServer and ExecutionVirtualServer objects in
            // reply order.
            EList<EObject> objectsTemp = restApi.listExecutionServers(version, user.getLogin(), pwd);
            for (EObject object : objectsTemp) {
                // classifier 17: TAC execution server
                if (object != null && 17 == object.eClass().getClassifierID()) {
                    // TAC data model
                    if (object instanceof org.talend.model.tac.conductor.ExecutionServer) {
                        org.talend.model.tac.conductor.ExecutionServer tacExecutionServer = (org.talend.model.tac.conductor.ExecutionServer) object;
                        // copy to Core Data Model
                        ExecutionServer coreExecutionServer = convert2CoreExecutionServer(tacExecutionServer);
                        objects.add(coreExecutionServer);
                    }
                }
                // classifier 18: TAC execution virtual server
                if (object != null && 18 == object.eClass().getClassifierID()) {
                    // TAC data model
                    if (object instanceof org.talend.model.tac.conductor.ExecutionVirtualServer) {
                        org.talend.model.tac.conductor.ExecutionVirtualServer tacExecutionServer = (org.talend.model.tac.conductor.ExecutionVirtualServer) object;
                        // copy to Core Data Model
                        ExecutionVirtualServer coreExecutionVirtualServer = convert2CoreExecutionVirtualServer(tacExecutionServer);
                        objects.add(coreExecutionVirtualServer);
                    }
                }
            }
            return objects;
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Deprecated
    @Override
    public ExecutionServer findBestExecutionServer(User user, ExecutionVirtualServer server)
            throws BusinessException, PersistenceException {
        return findBestExecutionServer(user, checkAndGetPassString(user), server);
    }

    @Override
    public ExecutionServer findBestExecutionServer(User user, String pwd, ExecutionVirtualServer server)
            throws BusinessException, PersistenceException {
        // Only the label is sent; a null server becomes a null label.
        return findBestExecutionServer(user, pwd, server == null ? null : server.getLabel());
    }

    @Override
    public ExecutionServer findBestExecutionServer(User user, String pwd, String virtualServerLable)
            throws BusinessException, PersistenceException {
        try {
            // Only the first object of the reply is examined.
            EList<EObject> objects = restApi.findBestExecutionServer(version, user.getLogin(), pwd, virtualServerLable);
            EObject object = objects.get(0);
            // classifier 17: TAC execution server
            if (object != null && 17 == object.eClass().getClassifierID()) {
                // TAC data model
                if (object instanceof org.talend.model.tac.conductor.ExecutionServer) {
                    org.talend.model.tac.conductor.ExecutionServer tacExecutionServer = (org.talend.model.tac.conductor.ExecutionServer) object;
                    // copy to Core Data Model
                    ExecutionServer coreExecutionServer = convert2CoreExecutionServer(tacExecutionServer);
                    return coreExecutionServer;
                }

            }
            // When the first object is not a classifier-17 conductor server, it is cast directly
            // to the core ExecutionServer type.
            return (ExecutionServer) objects.get(0);
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public Project authenticate(final Project project, final User user, String pwd)
            throws LoginException, PersistenceException {
        try {
            // The server is asked with the project's label, not its technical label.
            EList<EObject> objects = restApi.authenticate(version, user.getLogin(), pwd, project.getLabel());

            // The project is found by its EMF type among the returned objects.
            org.talend.model.tac.admin.Project tacProject = (org.talend.model.tac.admin.Project) EcoreUtil
                    .getObjectByType(objects, AdminPackage.eINSTANCE.getProject());

            // The caller's isMainProject decides whether authorizations, technical users and the
            // author are copied.
            Project copiedProject = new Project(copyProject(tacProject, objects, project.isMainProject()));
            // The copied EMF project goes through cleanUserAuthInfo before it is returned; the
            // caller's project object is not passed to it.
            ProjectUrlHelper.cleanUserAuthInfo(copiedProject.getEmfProject());
            return copiedProject;
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public void checkVersion() throws PersistenceException {
        try {
            // Sends only the version, with null credentials, so the server can check it.
            restApi.checkVersion(version, null, null);
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public List<String> getWarnings() throws PersistenceException {
        try {
            // Login and clear password come from the repository context, so a context with a user
            // must already be set when this is called.
            RepositoryContext repCtx = getRepositoryContext();
            List<String> warnings = restApi.getWarnings(repCtx.getUser().getLogin(), repCtx.getClearPassword(), version);
            return warnings;
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public String openSession(User user, String pwd, String projectLabel, String branchLabel)
            throws PersistenceException, LoginException {
        try {
            String newSessionId = restApi.openSession(version, user.getLogin(), pwd, branchLabel, projectLabel);
            // A reply that is not all digits is treated as refused admin access.
            if (!StringUtils.isNumeric(newSessionId)) {
                throw new PersistenceException(Messages.getString("AbstractClient.invalidAdminAccess")); //$NON-NLS-1$
            }
            return newSessionId;

        } catch (KickedOffException e) {
            // Being kicked off is not thrown here: the flag is raised and the exception message is
            // returned in place of a session id, so callers must check isKickedOff before treating
            // the result as an id.
            setKickedOffStatus(true);
            return e.getMessage();
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public String continueSession(User user, long sessionId, String pwd, String projectLabel, String branchLabel)
            throws PersistenceException, LoginException {
        try {
            // The current id is sent as a decimal string; the server may answer with a different
            // id, which is what gets returned.
            String newSessionId = restApi.continueSession(version, user.getLogin(), pwd, branchLabel, projectLabel,
                    Long.toString(sessionId));
            if (!StringUtils.isNumeric(newSessionId)) {
                throw new PersistenceException(Messages.getString("AbstractClient.invalidAdminAccess")); //$NON-NLS-1$
            }
            return newSessionId;

        } catch (KickedOffException e) {
            setKickedOffStatus(true);
            return e.getMessage();
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public long closeSession(User user, long sessionId, String pwd, String projectLabel, String branchLabel)
            throws PersistenceException, LoginException {
        try {
            String newSessionId = restApi.closeSession(version, user.getLogin(), pwd, branchLabel, projectLabel,
                    Long.toString(sessionId));
            if (!StringUtils.isNumeric(newSessionId)) {
                throw new PersistenceException(Messages.getString("AbstractClient.invalidAdminAccess")); //$NON-NLS-1$
            }
            // Example: "42" returns 42, while a twenty-digit reply such as "12345678901234567890"
            // passes isNumeric but exceeds Long.MAX_VALUE, so parseLong throws and the catch below
            // reports invalid access.
            return Long.parseLong(newSessionId);
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        } catch (NumberFormatException e) {
            throw new PersistenceException(Messages.getString("AbstractClient.invalidAdminAccess"));
        }
    }

    @Override
    public boolean enableSandboxProject(User user, String password) throws PersistenceException {
        try {
            // A null user becomes a null login.
            String login = user == null ? null : user.getLogin();
            return restApi.enableSandboxProject(login, password);
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public Project createProject(User user, String password, Project projectInfor) throws PersistenceException {
        try {
            String login = user == null ? null : user.getLogin();
            Project returnProject = projectInfor;
            String id = null;

            // A sandbox project sends the author's login, password and names; any other project
            // goes through createProject with the version and two fixed true flags.
            if (projectInfor.isSandboxProject()) {
                String authorName = null;
                String authorPasswd = null;
                String firstName = null;
                String lastName = null;

                User author = projectInfor.getAuthor();
                if (author != null) {
                    authorName = author.getLogin();
                    // The author's password bytes are decoded as UTF-8; an
                    // UnsupportedEncodingException ends in the same create-failure message.
                    authorPasswd = new String(author.getPassword(), "UTF-8");
                    firstName = author.getFirstName();
                    lastName = author.getLastName();
                }

                id = restApi.createSandboxProject(login, password, projectInfor.getLabel(), projectInfor.getDescription(),
                        authorName, authorPasswd, firstName, lastName);
            } else {
                id = restApi.createProject(version, login, true, true, password, projectInfor.getLabel(),
                        projectInfor.getDescription());
            }

            // A null or blank id means the server did not create the project.
            if (id == null || "".equals(id.trim())) { //$NON-NLS-1$
                throw new PersistenceException(ServletUtil.CREATE_PROJECT_FAILURE);
            }
            // The caller's own Project object is marked non-local and returned; the id from the
            // server is not stored on it.
            returnProject.setLocal(false);
            return returnProject;
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        } catch (UnsupportedEncodingException e) {
            throw new PersistenceException(ServletUtil.CREATE_PROJECT_FAILURE);
        }
    }

    @Override
    public ILockBean lock(User user, String password, String branch, Item item) throws PersistenceException, LoginException {
        try {
            String result = null;
            // The project label sent comes from the item's project, not from the current project.
            org.talend.core.model.properties.Project project = ProxyRepositoryFactory.getInstance().getProject(item);
            Project generalProject = new Project(project);
            String itemId = null;
            String branchName = branch;
            if (item != null) {
                itemId = item.getProperty().getId();
                // Sends the item's id, label and type key so the server locks that one item.
                result = restApi.lock(version, user.getLogin(), password, branchName, generalProject.getLabel(), itemId,
                        item.getProperty().getLabel(), ERepositoryObjectType.getItemType(item).getKey());
            } else {
                // Without an item, the lock request carries only branch and project.
                result = restApi.lock(version, user.getLogin(), password, branchName, generalProject.getLabel(), null, null, null);
            }
            // The reply is a JSON array of lock entries, each turned into a LockBean below.
            JSONArray array = new JSONArray(result);
            int length = array.length();
            LockBean bean = null;
            if (itemId != null) {
                // Scans from last to first and returns the first entry whose item id matches, so
                // if two entries share the item id the later one in the array wins. With no item,
                // the array is not scanned and null is returned.
                for (int i = length - 1; i >= 0; i--) {
                    JSONObject obj = array.getJSONObject(i);
                    bean = convert2LockBean(user, obj);
                    if (bean.getItemId().equals(itemId)) {
                        return bean;
                    }
                    bean = null;
                }
                // not found , return null
                return bean;
            }
            return bean;
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public boolean unLock(User user, String password, String branch, Item item) throws PersistenceException, LoginException {
        try {
            org.talend.core.model.properties.Project project = ProxyRepositoryFactory.getInstance().getProject(item);
            Project generalProject = new Project(project);
            String branchName = branch;
            String itemId = null;
            if (item != null) {
                itemId = item.getProperty().getId();
                restApi.unlock(version, user.getLogin(), password, branchName, generalProject.getLabel(), itemId,
                        item.getProperty().getLabel(), ERepositoryObjectType.getItemType(item).getKey());
            } else {
                // release all locked items
                restApi.unlock(version, user.getLogin(), password, branchName, generalProject.getLabel(), null, null, null);
            }
            // True whenever the server call does not throw.
            return true;
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public List<ILockBean> getAllLockStatus(User user, String password, String branch) throws Exception {
        // Without an admin URL no request is made, and null (not an empty list) is returned.
        if (adminUrl == null) {
            return null;
        }
        // An empty label is sent when no project is open.
        String projLabel = ""; //$NON-NLS-1$
        Project curProj = ProjectManager.getInstance().getCurrentProject();
        if (curProj != null) {
            projLabel = curProj.getLabel();
        }

        String branchName = branch;
        JSONArray array = restApi.getAllLockStatus(version, user.getLogin(), password, branchName, projLabel);

        List<ILockBean> result = new ArrayList<ILockBean>();
        if (array != null && array.length() > 0) {
            int length = array.length();
            JSONObject jsonObj = null;
            for (int i = 0; i < length; i++) {
                jsonObj = array.getJSONObject(i);
                ILockBean lockBean = convert2LockBean(user, jsonObj);
                // convert2LockBean returns null only for a null JSON entry; such entries are
                // logged as warnings and left out.
                if (lockBean == null) {
                    ExceptionHandler.process(new Exception("Can't convert to LockBean from " + jsonObj), Priority.WARN); //$NON-NLS-1$
                } else {
                    result.add(lockBean);
                }
            }

            return result;
        }
        // A null or empty array gives an empty list.
        return result;
    }

    @Override
    public JSONObject getLicenseKey(String user, String password, String projectLabel) throws PersistenceException, LoginException {
        try {
            JSONObject jsonObject = restApi.getLicenseKey(user, password, projectLabel);
            return jsonObject;
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public LibBean getLibLocation(String user, String password) throws PersistenceException, LoginException {
        try {
            LibBean bean = null;
            JSONObject jsonObject = restApi.getLibLocation(user, password);

            if (jsonObject == null) {
                return bean;
            }
            try {
                Object anObject = jsonObject.get("type");

                // Only the "SVN" type produces a bean; any other type value gives null.
                if ("SVN".equals(anObject)) {
                    bean = new LibBean();
                    if (!jsonObject.isNull("url")) {
                        bean.setUrl(jsonObject.getString("url"));
                    }

                    if (!jsonObject.isNull("username")) {
                        bean.setUsername(jsonObject.getString("username"));
                    }

                    if (!jsonObject.isNull("password")) {
                        String pwd = jsonObject.getString("password");
                        try {
                            // The password is decrypted when possible; if decryption throws, the
                            // stored value is kept as it came and the error is logged.
                            bean.setPassword(NexusEncryptionHelper.decryptPassword(pwd));
                        } catch (Exception e) {
                            bean.setPassword(pwd);
                            ExceptionHandler.process(e);
                        }
                    }

                    if (!jsonObject.isNull("type")) {
                        bean.setType(jsonObject.getString("type"));
                    }

                    if (!jsonObject.isNull("repositoryReleases")) {
                        bean.setRepositoryReleases(jsonObject.getString("repositoryReleases"));
                    }

                    if (!jsonObject.isNull("repositorySnapshots")) {
                        bean.setRepositorySnapshots(jsonObject.getString("repositorySnapshots"));
                    }

                    if (!jsonObject.isNull("defaultGroupID")) {
                        bean.setDefaultGroupID(jsonObject.getString("defaultGroupID"));
                    }

                    return bean;
                } else {
                    return null;
                }
            } catch (JSONException e) {
                // A JSONException part way through returns the bean built so far: null if it
                // happened before the type check, otherwise a partly filled bean.
                ExceptionHandler.process(e);
                return bean;
            }
        } catch (RestException e) {

            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public ArtifactRepositoryBean getLibNexusServer(String user, String password) throws PersistenceException, LoginException {
        try {
            JSONObject jsonObject = restApi.getLibNexusServer(user, password);
            ArtifactRepositoryBean serverBean = null;
            if (jsonObject != null) {
                try {
                    serverBean = new ArtifactRepositoryBean();
                    // The type is optional; a value that getByRepType does not recognise leaves
                    // the bean's type unset.
                    if (jsonObject.has("type")) {
                        ArtifactRepositoryBean.NexusType nexusType = ArtifactRepositoryBean.NexusType
                                .getByRepType(jsonObject.getString("type"));
                        if (nexusType != null) {
                            serverBean.setType(nexusType.name());
                        }
                    }
                    // A non-null token selects token authentication; user name and password are
                    // still read below.
                    if (!jsonObject.isNull(TOKEN_JSON_KEY)) {
                        // use token instead of user name and pwd
                        serverBean.setAuthType(ArtifactRepositoryBean.AuthType.TOKEN);
                        try {
                            serverBean.setToken(NexusEncryptionHelper.decryptPassword(jsonObject.getString(TOKEN_JSON_KEY)));
                        } catch (Exception e) {
                            serverBean.setToken(jsonObject.getString(TOKEN_JSON_KEY));
                            ExceptionHandler.process(e);
                        }
                    } else {
                        serverBean.setAuthType(ArtifactRepositoryBean.AuthType.USERPASSWORD);
                    }

                    // Any JSONException from these reads discards the whole bean after logging, so
                    // the caller gets null rather than a partial bean.
                    serverBean.setServer(jsonObject.getString("url"));
                    serverBean.setRepositoryId(jsonObject.getString("repositoryReleases"));
                    serverBean.setSnapshotRepId(jsonObject.getString("repositorySnapshots"));

                    serverBean.setUserName(jsonObject.getString("username"));
                    String pwd = jsonObject.getString("password");
                    try {
                        // If decryption throws, the raw value is kept and the error is logged.
                        serverBean.setPassword(NexusEncryptionHelper.decryptPassword(pwd));
                    } catch (Exception e) {
                        serverBean.setPassword(pwd);
                        ExceptionHandler.process(e);
                    }
                } catch (JSONException e) {
                    serverBean = null;
                    ExceptionHandler.process(e);
                }
            }
            return serverBean;
        } catch (RestException e) {

            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public ArtifactRepositoryBean getArtifactLocation(String user, String password) throws PersistenceException, LoginException {
        try {
            JSONObject jsonObj = restApi.getArtifactLocation(user, password);
            ArtifactRepositoryBean repoBean = new ArtifactRepositoryBean();
            // Unlike getLibNexusServer, the type is read without a presence check, and a
            // JSONException is rethrown as a PersistenceException instead of giving null.
            String type = jsonObj.getString("type");
            ArtifactRepositoryBean.NexusType nexusType = ArtifactRepositoryBean.NexusType.getByRepType(type);
            if (nexusType != null) {
                repoBean.setType(nexusType.name());
            }

            // Same token rule as getLibNexusServer, written with the literal key.
            if (!jsonObj.isNull("bearerToken")) {
                // use token instead of user name and password
                repoBean.setAuthType(ArtifactRepositoryBean.AuthType.TOKEN);

                try {
                    repoBean.setToken(NexusEncryptionHelper.decryptPassword(jsonObj.getString("bearerToken")));
                } catch (Exception e) {
                    repoBean.setToken(jsonObj.getString("bearerToken"));
                    ExceptionHandler.process(e);
                }

            } else {
                repoBean.setAuthType(ArtifactRepositoryBean.AuthType.USERPASSWORD);
            }
            repoBean.setRepositoryId(jsonObj.getString("repositoryReleases"));
            repoBean.setSnapshotRepId(jsonObj.getString("repositorySnapshots"));

            try {
                // A decryption failure falls back to the raw password and is logged.
                repoBean.setPassword(NexusEncryptionHelper.decryptPassword(jsonObj.getString("password")));
            } catch (Exception e) {
                repoBean.setPassword(jsonObj.getString("password"));
                ExceptionHandler.process(e);
            }

            repoBean.setServer(jsonObj.getString("url"));
            repoBean.setUserName(jsonObj.getString("username"));

            return repoBean;
        } catch (RestException e) {

            throw new ClientException(e.getHttpCode(), e);

        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public ArtifactRepositoryBean getUpdateRepositoryUrl(String user, String password) throws PersistenceException, LoginException {
        try {
            JSONObject jsonObject = restApi.getUpdateRepositoryUrl(user, password);
            ArtifactRepositoryBean serverBean = null;
            if (jsonObject != null) {
                // An error reply with returnCode 42 is tolerated: "archivaUrl" is set to an empty
                // string and the bean is still read. Any other code, or a code that is not an
                // Integer, turns the error text into a PersistenceException.
                if (jsonObject.has(ERROR)) {
                    Object returnCode = jsonObject.get("returnCode");
                    // tac exception handler
                    if (returnCode != null && (returnCode instanceof Integer)) {
                        if (((Integer) returnCode).intValue() == 42) {
                            jsonObject.put("archivaUrl", "");
                        } else {
                            throw new PersistenceException((String) jsonObject.get(ERROR));
                        }
                    } else {
                        throw new PersistenceException((String) jsonObject.get(ERROR));
                    }
                }
                serverBean = new ArtifactRepositoryBean();
                if (jsonObject.has("type")) {
                    ArtifactRepositoryBean.NexusType nexusType = ArtifactRepositoryBean.NexusType
                            .getByRepType(jsonObject.getString("type"));
                    if (nexusType != null) {
                        serverBean.setType(nexusType.name());
                    }
                }
                serverBean.setServer(jsonObject.getString("url"));
                serverBean.setUserName(jsonObject.getString("username"));
                String pwd = jsonObject.getString("password");
                try {
                    // Here a decryption failure is fatal, unlike the raw-value fallback used by
                    // the other repository readers.
                    serverBean.setPassword(NexusEncryptionHelper.decryptPassword(pwd));
                } catch (Exception e) {
                    throw new PersistenceException(e);
                }

                // In this reply the release repository id comes from "repositoryID", not
                // "repositoryReleases".
                serverBean.setRepositoryId(jsonObject.getString("repositoryID"));
            }
            return serverBean;
        } catch (RestException e) {

            throw new ClientException(e.getHttpCode(), e);
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public Integer createTask(User user, String password, String taskName, boolean active, String description, String branchName,
            String jobName, String jobVersion, String jobContext, boolean applyContextToChildren, boolean regenerateJobOnChange,
            String executionServer, boolean statistic, String unaviableJobServer, boolean addStatisCodeEnable,
            String onUnknownStateJob) throws PersistenceException {
        try {
            String projLabel = ""; //$NON-NLS-1$
            String projLanguage = ""; //$NON-NLS-1$
            String projectDesc = ""; //$NON-NLS-1$

            // Label, language name and description of the current project go with the task; each
            // stays an empty string when no project is open, and the language also stays empty
            // when the project has none.
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            if (currentProject != null) {
                projLabel = currentProject.getLabel();
                if (currentProject.getLanguage() != null) {
                    projLanguage = currentProject.getLanguage().getName();
                }
                projectDesc = currentProject.getDescription();
            }

            JSONObject jsonObject = restApi.createTask(user.getLogin(), password, taskName, active, description, branchName,
                    projLabel, projLanguage, projectDesc, jobName, jobVersion, jobContext, applyContextToChildren,
                    regenerateJobOnChange, executionServer, statistic, unaviableJobServer, addStatisCodeEnable, onUnknownStateJob);
            // Failures are wrapped in a PersistenceException, which reaches the caller.
            return (Integer) jsonObject.get("id");
        } catch (JSONException e) {
            throw new PersistenceException(e);
        } catch (RestException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void createTagProject(String authUser, String pass, String source, String target)
            throws PersistenceException, LoginException {
        try {
            String projLabel = ""; //$NON-NLS-1$

            // The tag is created in the current project; with none open an empty label is sent.
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            if (currentProject != null) {
                projLabel = currentProject.getLabel();
            }
            restApi.createTag(authUser, pass, projLabel, source, target);
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public JSONObject createBranchProject(String authUser, String pass, String source, String target)
            throws PersistenceException, LoginException {
        try {
            JSONObject jsonObject = null;
            String projLabel = ""; //$NON-NLS-1$

            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            if (currentProject != null) {
                projLabel = currentProject.getLabel();
            }
            // The server's JSON reply is returned as it is.
            jsonObject = restApi.createBranch(authUser, pass, projLabel, source, target);
            return jsonObject;
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public void deleteProjectBranchReference(String authUser, String pass, Project mainProject, String mainBranch,
            List<ProjectReference> projectReferenceList) throws PersistenceException, LoginException {
        try {
            // Sends the fixed Studio policy value and the internal version together with the main
            // project, its branch and the references to delete.
            restApi.deleteProjectBranchReference(authUser, pass, SCM_POLICY_STUDIO, version, mainProject, mainBranch,
                    projectReferenceList);
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }

    @Override
    public boolean isKickedOff() {
        // Read by callers after openSession or continueSession to tell a kicked-off reply from a
        // real session id.
        return isKickedOff;
    }

    @Override
    public void setKickedOffStatus(boolean kickedStatus) {
        isKickedOff = kickedStatus;
    }

    protected ICommonRestApi getRestApi() {
        return restApi;
    }

    protected void setRestApi(ICommonRestApi api) {
        this.restApi = api;
    }

    protected String getVersion() {
        return version;
    }

    protected String getServerUrl() {
        return adminUrl;
    }

    @Override
    public void close() {
        // nothing to do

    }

    protected RepositoryContext getRepositoryContext() {
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        // Reads the "repositoryContext" property of the runtime context; getWarnings uses it for
        // the current login and clear password.
        return (RepositoryContext) ctx.getProperty("repositoryContext"); //$NON-NLS-1$
    }

    protected LockBean convert2LockBean(User curUser, JSONObject jsonObj) throws JSONException {
        LockBean bean = null;
        if (jsonObj != null) {
            // Needed to map a locker login that comes from LDAP back to the user's own login.
            String curLdapLogin = curUser.getLdapLogin();
            bean = new LockBean();
            bean.setApplicationName(jsonObj.getString("appName"));
            JSONObject user = jsonObj.getJSONObject("locker");
            String login = user.getString("login");
            // Example: current user "u1" has LDAP login "ldap-u1"; an entry whose locker login is
            // "ldap-u1" is stored as "u1", so it is seen as the current user's lock. A blank LDAP
            // login skips the mapping.
            if (StringUtils.isNotBlank(curLdapLogin) && StringUtils.equals(curLdapLogin, login)) {
                // keep login same, since login from LDAP might be different with user name in backend, which can cause
                // the checking of use current login is always failed
                login = curUser.getLogin();
            }
            bean.setLockerLoginId(login);
            bean.setItemId(jsonObj.getString("itemId"));
            bean.setItemLabel(jsonObj.getString("itemLabel"));

            // lockDate is a string of epoch milliseconds, so "0" gives the start of the epoch; a
            // non-numeric value logs the error and sets a null date. An absent, null or empty
            // value leaves the date unset.
            if (!jsonObj.isNull("lockDate")) {
                String stringDate = jsonObj.getString("lockDate");
                if (!stringDate.isEmpty()) {
                    Date date = null;
                    try {
                        date = new Date(Long.valueOf(stringDate).longValue());
                    } catch (NumberFormatException e) {
                        ExceptionHandler.process(e);
                    }
                    bean.setLockDate(date);
                }
            }
        }
        return bean;
    }

    @Override
    public GitCredentialProviderType getGitCredentialProviderType() throws ClientException {
        // This base class always reports Custom.
        return GitCredentialProviderType.Custom;
    }

    @Override
    public Integer getRemoteProjectId(String projectTechnicalLabel) {
        // Null until listProjects has seen a project with that technical label.
        return projectLabelToIdMap.get(projectTechnicalLabel);
    }

    @Override
    public boolean canUseManualCommitMode() {
        // This base class never offers manual commit mode.
        return false;
    }

    @Override
    public List<MavenArtifact> getAvailablePatchArtifacts(String userName, String password) throws Exception {

        List<MavenArtifact> artifacts = new ArrayList<>();
        // The repository bean comes from the thirty-minute cache; when no handler is found for it,
        // an empty list is returned.
        ArtifactRepositoryBean serverBean = getSoftwareUpdateNexusServer(userName, password);
        IRepositoryArtifactHandler repositoryHandler = RepositoryArtifactHandlerManager.getRepositoryHandler(serverBean);
        if (repositoryHandler == null) {
            return artifacts;
        }

        // Searches are limited to the running studio version.
        String talendVersion = VersionUtils.getTalendVersion();

        List<MavenArtifact> updatesiteResult = new ArrayList<>();
        // Artifacts from both groups count as update-site patches.
        updatesiteResult.addAll(repositoryHandler.search("org.talend.studio.patch.updatesite", null, talendVersion, true, false));
        updatesiteResult.addAll(repositoryHandler.search("org.talend.studio.patch.monthly", null, talendVersion, true, false));

        List<MavenArtifact> plainzipResult = repositoryHandler.search("org.talend.studio.patch.plainzip", null, talendVersion,
                true, false);

        // sort updatesites plugins in DESC order then always get the latest updatesites plugins.
        Optional<MavenArtifact> first = updatesiteResult.stream()
                .sorted((e1, e2) -> e2.getArtifactId().compareToIgnoreCase(e1.getArtifactId())).findFirst();

        // Example: update-site ids P3 and P1 sort descending to P3, P1, so P3 is chosen; plain-zip
        // ids P2 and P4 keep only P4, which compares greater than P3, giving [P3, P4]. The
        // comparison is lexical and ignores case, so P10 sorts before P9.
        if (first.isPresent()) {
            MavenArtifact latestUpdatesite = first.get();
            artifacts.add(latestUpdatesite);
            // should use plainzip patch whose ordinal is greater than the updatesite patch.
            artifacts.addAll(plainzipResult.stream()
                    .filter(m -> m.getArtifactId().compareToIgnoreCase(latestUpdatesite.getArtifactId()) > 0)
                    .collect(Collectors.toList()));
        } else {
            // no updatesite patch, search plainzip patch
            artifacts = plainzipResult;
        }

        // The result is always sorted ascending by artifact id.
        return artifacts.stream().sorted((e1, e2) -> e1.getArtifactId().compareToIgnoreCase(e2.getArtifactId()))
                .collect(Collectors.toList());
    }

    @Override
    public void downloadPatchArtifacts(String userName, String password, List<MavenArtifact> artifacts) throws Exception {
        // A null or empty list returns at once, without contacting the server.
        if (artifacts == null || artifacts.isEmpty()) {
            return;
        }

        ArtifactRepositoryBean nexusServer = getSoftwareUpdateNexusServer(userName, password);
        IRepositoryArtifactHandler repositoryHandler = RepositoryArtifactHandlerManager.getRepositoryHandler(nexusServer);
        // When the Maven UI service is registered, the "talend-software-update" resolver is first
        // updated with the studio's Maven settings.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IMavenUIService.class)) {
            IMavenUIService mavenUIService = GlobalServiceRegister.getDefault()
                    .getService(IMavenUIService.class);
            Dictionary<String, String> properties = mavenUIService.getTalendMavenSetting();
            repositoryHandler.updateMavenResolver("talend-software-update", properties);
        }
        // Artifacts are resolved in list order; the first failure is logged and rethrown with the
        // artifact id, and the rest are not attempted.
        for (MavenArtifact artifact : artifacts) {
            String mavenUrl = MavenUrlHelper.generateMvnUrl(artifact);
            try {
                repositoryHandler.resolve(mavenUrl);
            } catch (Exception e) {
                ExceptionHandler.process(e);
                throw new Exception("Patch :" + artifact.getArtifactId() + " download failed: ", e);
            }
        }

    }

    private ArtifactRepositoryBean getSoftwareUpdateNexusServer(String userName, String password) {
        try {
            Date date = new Date();
            // Example: with a gap of 1,800,000 ms and a last attempt at time T, a call at T +
            // 1,000,000 reuses the bean, while one at T + 1,900,000 asks the server again. A null
            // bean always triggers a request.
            if (softWareUpdateServerBean == null || date.getTime() - softWareLastTimeInMillis > timeGap) {
                // set or refresh the key
                softWareLastTimeInMillis = date.getTime();
                ArtifactRepositoryBean serverBean = getUpdateRepositoryUrl(userName, password);
                IRepositoryArtifactHandler repHander = RepositoryArtifactHandlerManager.getRepositoryHandler(serverBean);

                // Only a repository that passes checkConnection replaces the cache; otherwise the
                // previous bean, possibly null, is returned.
                if (repHander.checkConnection(true, false)) {
                    softWareUpdateServerBean = serverBean;
                }
            }

        } catch (PersistenceException | LoginException e) {
            // Lookup failures are logged, not rethrown; the caller gets the cached value.
            ExceptionHandler.process(e);
        }
        return softWareUpdateServerBean;
    }

    @Override
    public IStudioUpdateConfig getStudioUpdates(final String userId, final String password,
            final org.talend.core.model.properties.Project proj, String studioVersion) throws ClientException {
        try {
            final ICommonRestApi ticApi = getRestApi();
            // A blank version is derived from the internal version as "major.minor"; for example
            // "8.0.1" gives "8.0".
            if (StringUtils.isBlank(studioVersion)) {
                final Version studioVer = new Version(getVersion());
                studioVersion = String.valueOf(studioVer.getMajor()) + '.' + studioVer.getMinor();
            }
            // The server project id is found by technical label and repository location; if none
            // is found, an exception naming the project label is raised.
            final String projId = getProjectId(userId, password, proj);
            if (StringUtils.isBlank(projId)) {
                throw new Exception(Messages.getString("TicClient.noProjIdFound", proj.getLabel())); //$NON-NLS-1$
            }

            final JSONObject studioUpdatesJsonObj = ticApi.getStudioUpdates(userId, password, projId, studioVersion);
            final IStudioUpdateConfig studioUpdateConfig = convertUpdateConfig(studioUpdatesJsonObj);
            return studioUpdateConfig;
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        } catch (Exception e) {
            // Any other failure is wrapped without an HTTP code.
            throw new ClientException(e);
        }
    }

    public IStudioUpdateConfig convertUpdateConfig(final JSONObject json) throws RestException {
        try {
            final StudioUpdateConfig suc = new StudioUpdateConfig();
            // The opt* getters are used so missing keys give defaults; the "update" block is
            // optional, and without it no StudioUpdate is set.
            suc.setEnabled(json.optBoolean("enabled"));
            final JSONObject updateJson = json.optJSONObject("update");
            if (updateJson != null) {
                final StudioUpdateConfig.StudioUpdate su = new StudioUpdateConfig.StudioUpdate();
                suc.setStudioUpdate(su);
                su.setName(updateJson.optString("name"));
                su.setStudioVersion(updateJson.optString("studioVersion"));
                su.setUpdateUrl(updateJson.optString("updateUrl"));
                final String releaseDate = updateJson.optString("releaseDate");
                if (StringUtils.isNotBlank(releaseDate)) {
                    // Dates are read as ISO-8601 instants with Instant.parse; a parse error, like
                    // any other exception here, becomes a RestException.
                    su.setReleaseDate(Date.from(Instant.parse(releaseDate)));
                }
                su.setApprovedBy(updateJson.optString("approvedBy"));
                su.setApprovedName(updateJson.optString("approvedName"));
                final String approvedDate = updateJson.optString("approvedDate");
                if (StringUtils.isNotBlank(approvedDate)) {
                    su.setApprovedDate(Date.from(Instant.parse(approvedDate)));
                }
                su.setInfoUrl(updateJson.optString("infoUrl"));
                su.setBaseUrl(updateJson.optString("baseUrl"));
                su.setProjectId(updateJson.optString("projectId"));
                final String customValue = updateJson.optString("custom");
                if (customValue != null) {
                    // Boolean.valueOf gives true only for "true", ignoring case; any other text
                    // gives false.
                    su.setCustom(Boolean.valueOf(customValue));
                }
            }
            return suc;
        } catch (final Exception e) {
            throw new RestException("error occurs when decoding update configuation from TMC", e); //$NON-NLS-1$
        }
    }

    private String getProjectId(final String userName, final String password, final org.talend.core.model.properties.Project proj)
            throws Exception {
        // The map is loaded only while it is empty; later calls reuse the loaded entries without
        // asking the server.
        if (projectIdMap.isEmpty()) {
            initProjectIdMap(userName, password);
        }
        return projectIdMap.get(getProjectIdKey(proj));
    }

    private void initProjectIdMap(final String userName, final String password) throws ClientException {
        final ICommonRestApi ticApi = getRestApi();
        try {
            final JSONArray projects = ticApi.getProjects(userName, password);
            final int size = projects.length();
            for (int i = 0; i < size; i++) {
                final JSONObject jsonObj = projects.getJSONObject(i);
                final String techLabel = jsonObj.getString("technicalLabel");
                final String url = jsonObj.getString("url");
                final String id = jsonObj.getString("id");
                // Key is technical label, slash, the server's URL, for example label DEMO with URL
                // L gives "DEMO/L". getProjectIdKey builds the same shape from the project's
                // location, so both must give the same URL text for a lookup to hit.
                final String key = techLabel + '/' + url;
                // A repeated key keeps the id of the last entry.
                projectIdMap.put(key, id);
            }
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    private String getProjectIdKey(final org.talend.core.model.properties.Project proj) throws Exception {
        final String techLabel = proj.getTechnicalLabel();
        // The location comes from the project's URL, read through ProjectUrlHelper.
        final String gitUrl = ProjectUrlHelper.fromProject(proj).getLocation();
        return techLabel + '/' + gitUrl;
    }

    /**
     * Declaration order matters: listProjects compares ordinals DI 0, DQ 1, MDM 2, so reordering
     * changes which projects a license admits. Names must match both the license product type name
     * and the project type strings, since both go through valueOf.
     */
    static protected enum ProjectType {
        DI,
        DQ,
        MDM
    }
}
