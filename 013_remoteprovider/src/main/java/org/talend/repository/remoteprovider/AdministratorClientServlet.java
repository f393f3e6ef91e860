/*
 * Provides a client that talks to a remote administration server by posting request URLs built by
 * ServletUtil to the admin URL given at construction. Each public call adds the shared client
 * version string and, where needed, the caller's login and password to the URL. It then turns the
 * reply into EMF model objects, JSON values, strings or numbers. Every reply first passes through
 * getResponseMessage, which checks for error and login-failure markers, and is then unwrapped by
 * ServletUtil.handleResponse. Session calls also look for a kicked-off message and record it in a
 * volatile flag that callers read through isKickedOff.
 */
package org.talend.repository.remoteprovider;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ClientException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.User;
import org.talend.core.model.utils.LibBean;
import org.talend.core.nexus.ArtifactRepositoryBean;
import org.talend.core.nexus.ArtifactRepositoryBean.NexusType;
import org.talend.core.repository.model.ILockBean;
import org.talend.model.tac.admin.AdminPackage;
import org.talend.model.tac.conductor.ExecutionServer;
import org.talend.model.tac.conductor.ExecutionVirtualServer;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.client.AbstractClient;
import org.talend.repository.remoteprovider.client.ITacClient;
import org.talend.repository.remoteprovider.client.LockBean;
import org.talend.repository.remoteprovider.i18n.Messages;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;

/**
 * Remote client for the administration server, built on AbstractClient for the server model
 * conversions. All requests go to one adminUrl, and the only mutable state is the kicked-off flag
 * shared by all callers of an instance.
 */
@Deprecated
public class AdministratorClientServlet extends AbstractClient implements ITacClient {

    /**
     * Types of project restricted by product.
     */
    public static enum ProjectType {
        /**
         * Declaration order matters: listProjects compares ordinals, so DI (0) is below DQ (1),
         * which is below MDM (2). Reordering these constants changes which projects each product
         * can see.
         */
        DI,
        DQ,
        MDM
    }

    // whether the user has been kicked off the server
    private volatile boolean isKickedOff = false;

    private static final String LOCK_STATUS = "lockedStatus";

    private static final String LOCK_BY_OTHER = "lockedByOtherUser";

    private static final String LOCK_BY_USER = "lockedByUser";

    private static final String LOCKED_BY_OTHER_APPLICATION = "lockedByOtherApplication";

    /**
     * JSON key whose presence in a reply is treated as a server-side failure; its value becomes
     * the PersistenceException message in getJsonObject, createProject and the repository lookups.
     */
    private static final String ERROR = "error";

    /**
     * Read once when the class loads and sent with every request, so all instances report the same
     * client version.
     */
    private static String version = VersionUtils.getInternalVersion();

    /**
     * Target of every POST made by the private helpers; getAllLockStatus returns null instead of
     * calling the server when it is null.
     */
    private String adminUrl;

    @Deprecated
    public AdministratorClientServlet(String adminUrl) throws ClientException {
        // The adminUrl goes to the superclass with a null second argument and is also kept here,
        // because this class's own helpers post to it directly.
        super(adminUrl, null);
        this.adminUrl = adminUrl;
    }

    @Override
    public Project[] listProjects(User user, String password) throws BusinessException, PersistenceException  {
        // A null user is passed on as a null login rather than failing, leaving the server to
        // reject the anonymous request.
        return listProjects(user == null ? null : user.getLogin(), password);
    }

    @Override
    public Project[] listProjects(String userName, String password) throws BusinessException, PersistenceException {
        String login = userName == null ? null : userName;
        // String.getBytes() with no charset uses the platform default encoding, so non-ASCII
        // passwords are encoded differently on hosts with different defaults.
        byte[] passwordBytes = password == null ? null : password.getBytes();

        String url = ServletUtil.computeUrl(AdministratorClient.Action.ListProjects.toString(), version, login, passwordBytes);

        // The project-id cache is emptied before the reply is read, so ids from an earlier listing
        // do not survive. If the request then fails, the cache stays empty.
        ProjectManager.clearCachedProjectIds();

        Collection<Project> projects = new ArrayList<>();
        EList<EObject> objects = getObjects(url);

        // The product type comes from the talend.branding.type system property and defaults to
        // MDM, the widest type. An unknown value makes valueOf throw IllegalArgumentException
        // before any project is read.
        ProjectType productType = ProjectType.valueOf(System.getProperty("talend.branding.type", ProjectType.MDM.toString())); //$NON-NLS-1$

        if (objects != null) {
            for (EObject object : objects) {
                // classifier id 1 is the TAC project
                if (1 == object.eClass().getClassifierID()) {
                    final org.talend.model.tac.admin.Project tacProject = (org.talend.model.tac.admin.Project) object;
                    // The whole reply list is passed along so the copy can resolve objects that
                    // the project refers to. The third argument is the same flag that authenticate
                    // takes from isMainProject, and here it is always true.
                    final org.talend.core.model.properties.Project emfProject = copyProject(tacProject, objects, true);

                    // The id is cached for every returned project, including those the type filter
                    // below then drops.
                    ProjectManager.cacheProjectId(tacProject.getTechnicalLabel(), tacProject.getId());
                    final String type = emfProject.getType();
                    // Keeps only projects whose type is not above the product type. For example,
                    // with DQ (ordinal 1), DI and DQ projects are added and MDM (2) projects are
                    // skipped. Projects with a null type are skipped, and a type string that is
                    // not an enum name throws IllegalArgumentException.
                    if (type != null && ProjectType.valueOf(type).ordinal() <= productType.ordinal()) {
                        projects.add(new Project(emfProject));
                    }
                    
                }
            }
        }

        // An empty or null reply yields an empty array, never null.
        return projects.toArray(new Project[0]);
    }

    @Override
    @Deprecated
    public List<EObject> listExecutionServers(User user) throws BusinessException, PersistenceException {
        // Obtains the password through the inherited checkAndGetPassString and delegates to the
        // two-argument form.
        return listExecutionServers(user, checkAndGetPassString(user));
    }

    @Override
    public List<EObject> listExecutionServers(User user, String pwd) throws BusinessException, PersistenceException {
        // Both user and pwd must be non-null, since getLogin and getBytes are called on them
        // directly.
        String url = ServletUtil.computeUrl(AdministratorClient.Action.ListExecutionServers.toString(), version, user.getLogin(), pwd.getBytes());
        List<EObject> objects = new ArrayList<>();
        EList<EObject> objectsTemp = getObjects(url);
        for (EObject object : objectsTemp) {
            // classifier id 17 is the execution server
            if (object != null && 17 == object.eClass().getClassifierID()
                    && object instanceof ExecutionServer) {
                ExecutionServer tacExecutionServer = (ExecutionServer) object;
                // The server-side ExecutionServer is converted into the core properties model, so
                // callers receive core objects rather than the reply's own instances.
                org.talend.core.model.properties.ExecutionServer coreExecutionServer = convert2CoreExecutionServer(tacExecutionServer);
                objects.add(coreExecutionServer);
            }
        }
        return objects;
    }

    @Override
    @Deprecated
    public List<EObject> listExecutionAndVirtualServers(User user) throws BusinessException, PersistenceException {
        return listExecutionAndVirtualServers(user, checkAndGetPassString(user));
    }

    @Override
    public List<EObject> listExecutionAndVirtualServers(User user, String pwd) throws BusinessException, PersistenceException {
        // Uses the same ListExecutionServers action as listExecutionServers. The only difference
        // is that the loop below also keeps virtual servers, and results stay in reply order.
        String url = ServletUtil.computeUrl(AdministratorClient.Action.ListExecutionServers.toString(), version, user.getLogin(), pwd.getBytes());
        List<EObject> objects = new ArrayList<>();
        EList<EObject> objectsTemp = getObjects(url);
        for (EObject object : objectsTemp) {
            // classifier id 17 is the execution server, 18 the virtual server
            if (object != null && 17 == object.eClass().getClassifierID()
                    && object instanceof ExecutionServer) {
                ExecutionServer tacExecutionServer = (ExecutionServer) object;
                org.talend.core.model.properties.ExecutionServer coreExecutionServer = convert2CoreExecutionServer(tacExecutionServer);
                objects.add(coreExecutionServer);
            }
            // The two checks are independent, but an object can match at most one because its
            // classifier id is either 17 or 18.
            if (object != null && 18 == object.eClass().getClassifierID()
                    && object instanceof ExecutionVirtualServer) {
                ExecutionVirtualServer tacExecutionVirtualServer = (ExecutionVirtualServer) object;
                org.talend.core.model.properties.ExecutionVirtualServer coreExecutionVirtualServer = convert2CoreExecutionVirtualServer(tacExecutionVirtualServer);
                objects.add(coreExecutionVirtualServer);
            }
        }
        return objects;
    }

    @Override
    @Deprecated
    public org.talend.core.model.properties.ExecutionServer findBestExecutionServer(User user,
            org.talend.core.model.properties.ExecutionVirtualServer server) throws BusinessException, PersistenceException {
        return findBestExecutionServer(user, checkAndGetPassString(user), server);
    }

    @Override
    public org.talend.core.model.properties.ExecutionServer findBestExecutionServer(User user, String pwd,
            org.talend.core.model.properties.ExecutionVirtualServer server) throws BusinessException, PersistenceException {
        // Only the virtual server's label is sent; the rest of the virtual server object is
        // ignored.
        return findBestExecutionServer(user, pwd, server.getLabel());
    }

    @Override
    public org.talend.core.model.properties.ExecutionServer findBestExecutionServer(User user, String pwd,
            String virtualServerLabel) throws BusinessException, PersistenceException {
        String url = ServletUtil.computeBestExecutionServerUrl(version, user.getLogin(), pwd.getBytes(), virtualServerLabel);
        // use get(0) to get the first element
        EObject object = getObjects(url).get(0);
        if (object instanceof ExecutionServer) {
            return convert2CoreExecutionServer((ExecutionServer) object);
        }
        // A null first element passes through this cast as null. Any other type that is not
        // already a core ExecutionServer raises ClassCastException.
        return (org.talend.core.model.properties.ExecutionServer) object;
    }

    @Override
    public Project authenticate(Project project, User user, String pwd) throws LoginException, PersistenceException {
        String url = ServletUtil.computeLoginUrl(version, user.getLogin(), pwd.getBytes(), project.getLabel());
        EList<EObject> objects = getObjects(url);

        // EcoreUtil.getObjectByType returns the first object of the admin Project class in the
        // reply, or null if none is present.
        final org.talend.model.tac.admin.Project tacProject = (org.talend.model.tac.admin.Project) EcoreUtil
                .getObjectByType(objects, AdminPackage.eINSTANCE.getProject());
        org.talend.core.model.properties.Project copyProject = copyProject(tacProject, objects, project.isMainProject());

        Project projectRet = new Project(copyProject);

        // The user's authentication details are removed from the returned project's EMF data
        // before it leaves this method, so the result does not carry them.
        ProjectUrlHelper.cleanUserAuthInfo(projectRet.getEmfProject());
        return projectRet;
    }

    private EList<EObject> getObjects(String url) throws PersistenceException, LoginException {
        try {
            // IOException from deserializing the reply is wrapped, so callers see only
            // PersistenceException or LoginException.
            return ServletUtil.deserializeObjects(getText(url));
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
    }

    private JSONObject getJsonObject(String url) throws PersistenceException, LoginException {
        try {
            // Even a well-formed reply is rejected when it carries the error key, turning a
            // server-reported failure into a PersistenceException with the server's message.
            JSONObject jsonObject = ServletUtil.deserializeJsonObject(getText(url));
            if (jsonObject.has(ERROR)) {
                throw new PersistenceException((String) jsonObject.get(ERROR));
            }
            return jsonObject;
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    private String getResponseMessage(String url) throws PersistenceException, LoginException {
        // The generic error check runs before the login-failure check, so a reply that matches
        // both surfaces as the error from handleError. The raw content is returned so
        // executeMsgExchange can look for the kicked-off message before unwrapping.
        String content = ServletUtil.getContentWithPost(adminUrl, url);
        ServletUtil.handleError(content);
        ServletUtil.handleLoginError(content);
        return content;
    }

    private String getText(String url) throws PersistenceException, LoginException {
        String responseMessage = getResponseMessage(url);

        return ServletUtil.handleResponse(responseMessage);
    }

    /**
     * Same steps as getText, but a login failure is wrapped in PersistenceException. This suits
     * callers such as checkVersion and getWarnings, which declare only PersistenceException.
     */
    private String getText2(String url) throws PersistenceException {
        String content = ServletUtil.getContentWithPost(adminUrl, url);
        ServletUtil.handleError(content);
        try {
            ServletUtil.handleLoginError(content);
        } catch (LoginException e) {
            throw new PersistenceException(e);
        }

        return ServletUtil.handleResponse(content);
    }

    @Override
    public void checkVersion() throws PersistenceException {
        // No login or password is sent; only the action and the client version reach the server.
        String url = ServletUtil.computeUrl(AdministratorClient.Action.CheckVersion.toString(), version, null, null);
        String content = getText2(url);
        // Only the exact string "ok" passes; any other content, including "OK" or surrounding
        // spaces, is reported together with the received text.
        if (!"ok".equals(content)) {
            throw new PersistenceException(ServletUtil.INVALID_ADMINISTRATOR_ACCESS + " : unknown response '" + content + "'");
        }
    }

    @Override
    public List<String> getWarnings() throws PersistenceException {
        String url = ServletUtil.computeUrl(AdministratorClient.Action.GetWarning.toString(), version, null, null);
        // The reply text is Base64 and holds a serialized list, which is decoded and then cast
        // unchecked to a list of strings.
        byte[] bytes = EncryptionHelper.decode64(getText2(url));
        return (List) ServletUtil.deserializeList(bytes);
    }

    @Override
    public String openSession(User user, String pwd, String projectLabel, String branchLabel)
            throws PersistenceException, LoginException {
        String url = ServletUtil.computeUrl(AdministratorClient.Action.OpenSession.toString(), version, user.getLogin(), pwd.getBytes(), projectLabel, branchLabel);
        // The result is either a numeric session answer or, when the user was kicked off, the
        // kicked-off message itself, so callers must tell these apart.
        return executeMsgExchange(url);
    }

    @Override
    public String continueSession(User user, long sessionId, String pwd, String projectLabel, String branchLabel)
            throws PersistenceException, LoginException {
        String url = ServletUtil.computeSessionUrl(AdministratorClient.Action.ContinueSession.toString(), version, user.getLogin(), pwd.getBytes(),
                projectLabel, branchLabel, sessionId);
        return executeMsgExchange(url);
    }

    /**
     * Sends the session request and returns the numeric answer, or the kicked-off message if the user was kicked.
     *
     * @param url
     * @return
     * @throws PersistenceException
     */
    private String executeMsgExchange(String url) throws PersistenceException, LoginException {
        String responseMessage = getResponseMessage(url);
        // first check user kicked message from the response from web access
        String userKickedMessage = ServletUtil.handleUserKickedMessage(responseMessage);
        if (!StringUtils.isEmpty(userKickedMessage)) {
            setKickedOffStatus(true);
            return userKickedMessage;
        }
        String commonMessage = ServletUtil.handleResponse(responseMessage);
        // Only digit strings pass: "123" is returned, while "-1" or "1.5" fail because '-' and '.'
        // are not digits.
        if (!StringUtils.isNumeric(commonMessage)) {
            throw new PersistenceException(ServletUtil.INVALID_ADMINISTRATOR_ACCESS);
        }
        return commonMessage;
    }

    @Override
    public long closeSession(User user, long sessionId, String pwd, String projectLabel, String branchLabel) throws PersistenceException,
            LoginException {
        String url = ServletUtil.computeSessionUrl(AdministratorClient.Action.CloseSession.toString(), version, user.getLogin(), pwd.getBytes(),
                projectLabel, branchLabel, sessionId);
        try {
            // The unwrapped reply must parse as a long. Anything else, such as a message text,
            // becomes an invalid-access PersistenceException.
            return Long.parseLong(getText(url));
        } catch (NumberFormatException e) {
            throw new PersistenceException(ServletUtil.INVALID_ADMINISTRATOR_ACCESS);
        }
    }

    @Override
    public boolean enableSandboxProject(User user, String password) throws PersistenceException {
        // A null user sends a null login instead of failing here.
        String login = user == null ? null : user.getLogin();

        String url = ServletUtil.computeEnableSandboxProjectUrl(AdministratorClient.Action.enableSandboxProject.toString(), version, login, password);
        String text = getText2(url);
        boolean flag = false;
        // Accepts a plain "true" or "false" in any case, so "TRUE" yields true. Any other reply
        // makes a second request to the same URL, reads it as JSON and takes the sandboxEnabled
        // value. A missing key or a login failure on that second call becomes a
        // PersistenceException.
        if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) { //$NON-NLS-1$ //$NON-NLS-2$
            try {
                JSONObject jsonObject = getJsonObject(url);
                flag = Boolean.parseBoolean(jsonObject.getString("sandboxEnabled")); //$NON-NLS-1$
                return flag;
            } catch (LoginException e) {
                throw new PersistenceException(e);
            } catch (JSONException e) {
                throw new PersistenceException(e);
            }
        } else {
            return Boolean.parseBoolean(text);
        }
    }

    @Override
    public Project createProject(User user, String password, Project projectInfor) throws PersistenceException {
        String login = user == null ? null : user.getLogin();

        Project returnProject = projectInfor;
        String url = null;
        // Sandbox projects are created with the caller's credentials in the URL, while ordinary
        // projects are described by the project information alone.
        if (projectInfor.isSandboxProject()) {
            url = ServletUtil.computeCreateSandboxProjectUrl(version, login, password, projectInfor);
        } else {
            url = ServletUtil.computeCreateProjectUrl(version, projectInfor);
        }

        String text = null;
        try {
            text = getText(url);
            // A reply with the error key, or with a missing or blank id, throws
            // PersistenceException. These exceptions are not caught by the handlers below, so they
            // reach the caller.
            JSONObject jsonObject = ServletUtil.deserializeJsonObject(text);
            if (jsonObject.has(ERROR)) {
                throw new PersistenceException((String) jsonObject.get(ERROR));
            }
            String id = null;
            if (jsonObject.has("id")) { //$NON-NLS-1$
                id = jsonObject.getString("id"); //$NON-NLS-1$
            }
            if (id == null || "".equals(id.trim())) { //$NON-NLS-1$
                throw new PersistenceException(ServletUtil.CREATE_PROJECT_FAILURE);
            }
        } catch (LoginException e) {
            throw new PersistenceException(e);
        } catch (JSONException e) {
            // A reply that is not JSON is treated as failure only when it is null or blank. Any
            // other non-JSON text falls through and the project is reported as created.
            if (text == null || "".equals(text.trim())) { //$NON-NLS-1$
                throw new PersistenceException(ServletUtil.CREATE_PROJECT_FAILURE);
            }
        }

        // The caller's own Project instance is marked as remote and returned; no new object is
        // made.
        returnProject.setLocal(false);
        return returnProject;
    }

    @Override
    public ILockBean lock(User user, String password, String branch, Item item) throws PersistenceException, LoginException {
        String url = ServletUtil.computeLockUrl(AdministratorClient.Action.addLocks, user, password, version, branch, item);
        String text = getText2(url);
        try {
            LockBean bean = null;
            // The reply is scanned as plain text. When the item is already locked, the first entry
            // of the alreadyLocked array describes the existing lock, so the returned bean can
            // name another user or application.
            if (text.contains("alreadyLocked")) { //$NON-NLS-1$
                JSONObject jsonObject = new JSONObject(text);
                JSONObject object = ((JSONArray) jsonObject.get("alreadyLocked")).getJSONObject(0); //$NON-NLS-1$
                bean = convert2LockBean(user, object);
            } else {
                final JSONObject result = new JSONObject(text);
                final String strReturnCode = result.getString("returnCode"); //$NON-NLS-1$
                // A returnCode other than "0" is a failure. The server's error text is used when
                // present, otherwise the whole reply. A missing error key raises JSONException,
                // which becomes a PersistenceException.
                if (!"0".equals(strReturnCode)) { //$NON-NLS-1$
                    final String error = result.getString(ERROR);
                    final String errorMsg = error != null && !error.isEmpty() ? error : text;
                    throw new PersistenceException(
                            Messages.getString("AbstractRemoteProviderRepositoryFactory.messageFromRemote", errorMsg)); //$NON-NLS-1$
                }
                // On success the bean is built on the client: application "studio", the caller's
                // login, the item's id and label, and the local current time as the lock date.
                bean = new LockBean();
                bean.setApplicationName("studio"); //$NON-NLS-1$
                bean.setLockerLoginId(user.getLogin());
                bean.setItemId(item.getProperty().getId());
                bean.setItemLabel(item.getProperty().getLabel());
                bean.setLockDate(new Date());
            }
            return bean;
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public boolean unLock(User user, String password, String branch, Item item) throws PersistenceException, LoginException {
        String url = ServletUtil.computeLockUrl(AdministratorClient.Action.removeLocks, user, password, version, branch, item);
        String text = getText2(url);
        // Boolean.parseBoolean yields true only for "true" in any case; any other reply, including
        // an error text, reads as false.
        return Boolean.parseBoolean(text);
    }
    
    @Override
    public List<ILockBean> getAllLockStatus(User user, String password, String branch) throws Exception {
        String url = ServletUtil.computeLockUrl(AdministratorClient.Action.listLocks, user, password, version, branch, null);
        // With no admin URL the method returns null rather than an empty list, so callers must
        // handle both.
        if (adminUrl == null) {
            return null;
        }
        JSONObject jsonObject = getJsonObject(url);
        JSONArray array = jsonObject.getJSONArray("locks"); //$NON-NLS-1$
        List<ILockBean> result = new ArrayList<>();
        // An empty locks array gives an empty list. Each entry goes through convert2LockBean,
        // which maps the current user's LDAP login back to the user's own login.
        if (array != null && array.length() > 0) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = array.getJSONObject(i);
                ILockBean lockBean = convert2LockBean(user, jsonObj);
                result.add(lockBean);
            }
            return result;
        }
        return result;
    }

    @Override
    public JSONObject getLicenseKey(String user, String password, String projectLabel) throws PersistenceException, LoginException {
        String url = ServletUtil.computeUrlForGetLicense(AdministratorClient.Action.getLicenseKey.toString(), version, user, password,
                projectLabel);
        // Returned as received once getJsonObject has ruled out an error key.
        JSONObject jsonObject = getJsonObject(url);
        return jsonObject;
    }

    @Override
    public LibBean getLibLocation(String user, String password) throws PersistenceException, LoginException {
        String url = ServletUtil.computeUrlForgetLibLocation(AdministratorClient.Action.getLibLocation, user, password, version);
        LibBean bean = null;
        JSONObject jsonObject = getJsonObject(url);
        if (jsonObject != null) {
            try {
                Object anObject = jsonObject.get("type"); //$NON-NLS-1$
                // Only an "SVN" location produces a LibBean; any other type returns null. Each
                // field is copied only when its key holds a non-null value. If a JSONException is
                // thrown it is logged, and whatever bean was built so far is returned.
                if ("SVN".equals(anObject)) { //$NON-NLS-1$
                    bean = new LibBean();
                    if (!jsonObject.isNull("Url")) { //$NON-NLS-1$
                        bean.setUrl(jsonObject.getString("Url")); //$NON-NLS-1$
                    }
                    if (!jsonObject.isNull("Username")) { //$NON-NLS-1$
                        bean.setUsername(jsonObject.getString("Username")); //$NON-NLS-1$
                    }
                    if (!jsonObject.isNull("Password")) { //$NON-NLS-1$
                        bean.setPassword(jsonObject.getString("Password")); //$NON-NLS-1$
                    }
                    if (!jsonObject.isNull("type")) { //$NON-NLS-1$
                        bean.setType(jsonObject.getString("type")); //$NON-NLS-1$
                    }
                } else 
                    return null;
            } catch (JSONException e) {
                ExceptionHandler.process(e);
            }
        }
        return bean;
    }

    @Override
    public ArtifactRepositoryBean getLibNexusServer(String user, String password) throws PersistenceException, LoginException {

        // Sends the same getLibLocation request as getLibLocation but reads the reply with
        // lowercase keys and repository ids.
        String url = ServletUtil.computeUrlForgetLibLocation(AdministratorClient.Action.getLibLocation, user, password, version);
        JSONObject jsonObject = getJsonObject(url);
        ArtifactRepositoryBean serverBean = null;
        if (jsonObject != null) {
            try {
                serverBean = new ArtifactRepositoryBean();
                // The type is optional; a type that NexusType.getByRepType does not map leaves the
                // bean's type unset.
                if (jsonObject.has("type")) { //$NON-NLS-1$
                    NexusType nexusType = NexusType.getByRepType(jsonObject.getString("type")); //$NON-NLS-1$
                    if (nexusType != null) {
                        serverBean.setType(nexusType.name());
                    }
                }
                serverBean.setServer(jsonObject.getString("url")); //$NON-NLS-1$
                serverBean.setUserName(jsonObject.getString("username")); //$NON-NLS-1$
                serverBean.setPassword(jsonObject.getString("password")); //$NON-NLS-1$
                serverBean.setRepositoryId(jsonObject.getString("repositoryReleases")); //$NON-NLS-1$
                serverBean.setSnapshotRepId(jsonObject.getString("repositorySnapshots")); //$NON-NLS-1$

            } catch (JSONException e) {
                // Any missing required key discards the partly filled bean. The method then logs
                // the error and returns null instead of throwing.
                serverBean = null;
                ExceptionHandler.process(e);
            }
        }
        return serverBean;
    }

    @Override
    public ArtifactRepositoryBean getArtifactLocation(String user, String password)
            throws PersistenceException, LoginException {
        String url = ServletUtil.computeGetArtifactLocationUrl(version, user, password);
        final JSONObject jsonObj = getJsonObject(url);
        ArtifactRepositoryBean repoBean = new ArtifactRepositoryBean();
        try {
            // Comparing the returnCode as a string accepts both a numeric 0 and a string "0"; for
            // example, Integer 0 becomes "0" and passes.
            if (!"0".equals(String.valueOf((Object) jsonObj.get("returnCode")))) { //$NON-NLS-1$ //$NON-NLS-2$
                throw new PersistenceException("Bad return code: " + jsonObj.getString("returnCode")); //$NON-NLS-1$
            }
            // The type key is required here, unlike in getLibNexusServer. A missing key raises
            // JSONException, which is rethrown as PersistenceException.
            final String type = jsonObj.getString("type"); //$NON-NLS-1$
            final NexusType nexusType = NexusType.getByRepType(type);
            if (nexusType != null) {
                repoBean.setType(nexusType.name());
            }
            repoBean.setRepositoryId(jsonObj.getString("defaultRepoRelease")); //$NON-NLS-1$
            repoBean.setSnapshotRepId(jsonObj.getString("defaultRepoSnapshot")); //$NON-NLS-1$
            repoBean.setPassword(jsonObj.getString("password")); //$NON-NLS-1$
            repoBean.setServer(jsonObj.getString("url")); //$NON-NLS-1$
            repoBean.setUserName(jsonObj.getString("username")); //$NON-NLS-1$
            return repoBean;
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public ArtifactRepositoryBean getUpdateRepositoryUrl(String user, String password) throws PersistenceException, LoginException {
        String url = ServletUtil.computeUpdateRepositoryUrl(AdministratorClient.Action.getUpdateRepositoryUrl, user, password);
        // getJsonObjectForArchiva has already thrown for every error except an Integer returnCode
        // of 42. So the error branch below can only meet that tolerated case, where it again sets
        // archivaUrl to an empty string and reading continues.
        JSONObject jsonObject = getJsonObjectForArchiva(url);
        try {
            if (jsonObject.has(ERROR)) {
                Object returnCode = jsonObject.get("returnCode"); //$NON-NLS-1$
                // The code must be an Integer instance: a returnCode sent as the string "42" does
                // not match and is reported as an error.
                if (returnCode != null && returnCode instanceof Integer) {
                    if ((Integer) returnCode == 42) {
                        jsonObject.put("archivaUrl", "");//$NON-NLS-1$ //$NON-NLS-2$
                    } else {
                        throw new PersistenceException((String) jsonObject.get(ERROR));
                    }
                } else {
                    throw new PersistenceException((String) jsonObject.get(ERROR));
                }
            }
            ArtifactRepositoryBean serverBean = new ArtifactRepositoryBean();
            if (jsonObject.has("type")) { //$NON-NLS-1$
                NexusType nexusType = NexusType.getByRepType(jsonObject.getString("type")); //$NON-NLS-1$
                if (nexusType != null) {
                    serverBean.setType(nexusType.name());
                }
            }
            // url, username, password and repositoryID are required; if any is missing, a
            // JSONException is raised and turned into PersistenceException. Only a release
            // repository id is set, with no snapshot id.
            serverBean.setServer(jsonObject.getString("url")); //$NON-NLS-1$
            serverBean.setUserName(jsonObject.getString("username")); //$NON-NLS-1$
            serverBean.setPassword(jsonObject.getString("password")); //$NON-NLS-1$
            serverBean.setRepositoryId(jsonObject.getString("repositoryID")); //$NON-NLS-1$
            return serverBean;
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Reads the JSON answer; an error with return code 42 is accepted and leaves an empty archiva url.
     *
     * @param url
     * @return
     * @throws PersistenceException
     * @throws LoginException
     */
    private JSONObject getJsonObjectForArchiva(String url) throws PersistenceException, LoginException {
        try {
            JSONObject jsonObject = ServletUtil.deserializeJsonObject(getText(url));
            if (jsonObject.has(ERROR)) {
                Object returnCode = jsonObject.get("returnCode"); //$NON-NLS-1$
                // An error reply is tolerated only when returnCode is an Integer equal to 42; then
                // archivaUrl is set to empty and the reply is returned.
                if (returnCode != null && returnCode instanceof Integer) {
                    if ((Integer) returnCode == 42) {
                        jsonObject.put("archivaUrl", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    } else {
                        throw new PersistenceException((String) jsonObject.get(ERROR));
                    }
                } else {
                    throw new PersistenceException((String) jsonObject.get(ERROR));
                }
            }
            return jsonObject;
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public Integer createTask(User user, String password, String taskName, boolean active, String description,
            String branchName, String jobName, String jobVersion, String jobContext, boolean applyContextToChildren,
            boolean regenerateJobOnChange, String executionServer, boolean statistic,
            String unaviableJobServer, boolean addStatisCodeEnable, String onUnknownStateJob)
            throws PersistenceException {
        try {
            String url = null;
            // Every task setting, including the job, context, execution server and
            // unavailable-server options, is encoded into the request URL by ServletUtil.
            url = ServletUtil.computeCreateTaskUrl(user, password, taskName, active, description, branchName, jobName, jobVersion,
                    jobContext, applyContextToChildren, regenerateJobOnChange,
                    executionServer, statistic, unaviableJobServer, addStatisCodeEnable, onUnknownStateJob);
            JSONObject jsonObject = getJsonObject(url);
            // The id must come back as an Integer. LoginException and JSONException are wrapped in
            // a PersistenceException, which reaches the caller.
            return (Integer) jsonObject.get("id"); //$NON-NLS-1$
        } catch (LoginException e) {
            throw new PersistenceException(e);
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void createTagProject(String authUser, String pass, String source, String target)
            throws PersistenceException, LoginException {
        String url = ServletUtil.computeCreateTagUrl(AdministratorClient.Action.createTag, authUser, pass, source, target);
        // The reply is discarded; the call exists for its side effect on the server and for the
        // error check in getJsonObject.
        getJsonObject(url);
    }

    @Override
    public JSONObject createBranchProject(String authUser, String pass, String source, String target)
            throws PersistenceException, LoginException {
        JSONObject jsonObject = null;
        // Uses the same URL builder as createTagProject with the createBranch action, and returns
        // the reply JSON unchanged once no error key is present.
        String url = ServletUtil.computeCreateTagUrl(AdministratorClient.Action.createBranch, authUser, pass, source, target);
        jsonObject = getJsonObject(url);
        return jsonObject;
    }

    @Override
    public void deleteProjectBranchReference(String authUser, String pass, Project mainProject, String currentBranch,
            List<ProjectReference> projectReferenceList) throws PersistenceException, LoginException {
        String url = ServletUtil.computeDeleteProjectBranchReference(AdministratorClient.Action.deleteProjectReference, authUser, pass, mainProject, currentBranch,
                projectReferenceList);
        // Only the server-side deletion and the error check matter here; the JSON reply is not
        // used.
        getJsonObject(url);
    }

    /**
     * Getter for isKickedOff.
     * 
     * @return the isKickedOff
     */
    @Override
    public boolean isKickedOff() {
        return this.isKickedOff;
    }

    /**
     * Sets the kickedOffStatus.
     * 
     * @param kickedStatus the kickedOffStatus to set
     */
    @Override
    public void setKickedOffStatus(boolean kickedStatus) {
        // executeMsgExchange sets the flag to true when a session reply carries the kicked-off
        // message. Resetting it is left to callers of this setter. Because the field is volatile,
        // a write from one thread is seen by other threads.
        this.isKickedOff = kickedStatus;
    }

    /**
     * Closing does nothing, since this class holds no open connection between calls.
     */
    @Override
    public void close() {
    }

    @Override
    public boolean isSupportRemoteMode() {
        // Always reports remote mode as supported.
        return true;
    }

    @Override
    protected LockBean convert2LockBean(User curUser, JSONObject jsonObj) throws JSONException {
        LockBean bean = null;
        if (jsonObj != null) {
            // curUser must be non-null whenever jsonObj is non-null, since its LDAP login is read
            // before any field is converted.
            final String curLdapLogin = curUser.getLdapLogin();
            bean = new LockBean();
            // applicationName, authUser, itemId, itemLabel and lockDate are all required; a
            // missing key raises JSONException to the caller.
            bean.setApplicationName(jsonObj.getString("applicationName")); //$NON-NLS-1$
            String login = jsonObj.getString("authUser"); //$NON-NLS-1$
            if (StringUtils.isNotBlank(curLdapLogin) && StringUtils.equals(curLdapLogin, login)) {
                // locked by the current user under the LDAP login, so report the user's own login
                login = curUser.getLogin();
            }
            bean.setLockerLoginId(login);
            bean.setItemId(jsonObj.getString("itemId")); //$NON-NLS-1$
            bean.setItemLabel(jsonObj.getString("itemLabel")); //$NON-NLS-1$
            String stringDate = jsonObj.getString("lockDate"); //$NON-NLS-1$
            // A fresh formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads. The text is parsed in the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
            Date date = new Date();
            try {
                // If the date does not match the pattern, the error is logged and the lock date
                // falls back to the current local time instead of failing the conversion.
                date = formatter.parse(stringDate);
            } catch (ParseException e) {
                ExceptionHandler.process(e);
            }
            bean.setLockDate(date);
        }
        return bean;
    }

}
