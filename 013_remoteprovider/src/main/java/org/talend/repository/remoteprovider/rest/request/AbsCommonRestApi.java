/*
 * Client for a remote repository REST service. Each public operation builds a URL under the
 * "remoteService" resource of the server URL and fills a header map, usually with an Authorization
 * header. It adds a body map or JSON array, sends them through RestUtil.request, and passes the
 * response to a matching protected *Result method. The *Result methods read the body through
 * getResponseText and turn it into a string, boolean, JSON value, string list or EMF objects
 * loaded from encoded XMI, wrapping other parse failures in RestException. The request base URL
 * and the authorization mode are the only state kept between calls.
 */
package org.talend.repository.remoteprovider.rest.request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.service.ICloudSignOnService;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.EncryptionHelper;
import org.talend.repository.remoteprovider.ServletUtil;
import org.talend.repository.remoteprovider.client.EServerErrorCode;
import org.talend.repository.remoteprovider.client.ServerBusinessError;
import org.talend.repository.remoteprovider.client.ServerException;
import org.talend.repository.remoteprovider.rest.ITalendRestResponse;
import org.talend.repository.remoteprovider.rest.KickedOffException;
import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.repository.remoteprovider.rest.RestUtil;
import org.talend.repository.remoteprovider.rest.RestUtil.RequestType;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;
import org.talend.utils.json.JSONTokener;

/**
 * Holds the server URL, the request base URL derived from it in init, and the authorization mode.
 * After construction only setAuthorizationType changes this state, so one instance serves every
 * call against the same server.
 */
public abstract class AbsCommonRestApi implements ICommonRestApi {

    /**
     * JSON key that getJsonObject checks for; if it is present, its string value becomes the
     * message of the thrown RestException.
     */
    protected static final String KEY_ERROR = "error"; //$NON-NLS-1$

    /**
     * Sent as the applicationType body field by openSession, continueSession, authenticate,
     * listProjects and createProject.
     */
    protected static final String APPLICATION_TYPE_STUDIO = "Studio"; //$NON-NLS-1$

    protected static final String KEY_SANDBOX_ENABLED = "sandboxEnabled";

    /**
     * Kept exactly as given. init derives requestBaseUrl from it, and createTask passes it
     * directly to ServletUtil instead of going through requestBaseUrl.
     */
    private String serverUrl = null;

    /**
     * Set once by init; every URL built with RestUtil in this class starts from this prefix.
     */
    private String requestBaseUrl = null;

    /**
     * Read on every call to addAuthorizationHeader, so changing it affects all later requests made
     * by this instance.
     */
    private AuthorizationType authType;

    public AbsCommonRestApi(String serverUrl) throws RestException {
        super();
        this.serverUrl = serverUrl;
        // Defaults to Basic credentials until setAuthorizationType(token) is called.
        this.authType = AuthorizationType.userPassword;
        // init runs inside the constructor, so an override in a subclass runs before that
        // subclass's own field initializers and constructor body.
        init();
    }

    protected void init() throws RestException {
        // Joins the server URL with the remoteService segment. A RestException from RestUtil here
        // aborts construction.
        requestBaseUrl = RestUtil.createResourceUrl(this.serverUrl, "remoteService");
    }

    protected String getRequestBaseUrl() {
        return this.requestBaseUrl;
    }

    /**
     * Returns the bytes from EncryptionHelper.decode64. Both the warnings payload and the XMI
     * payloads in deserializeObjects go through this step before being read.
     */
    protected byte[] decrypt(String response) throws IOException {
        return EncryptionHelper.decode64(response);
    }

    /**
     * Converts the parameter to bytes in the platform default charset and passes them to
     * EncryptionHelper.encode64. Only the Basic credentials in addAuthorizationHeader use it.
     */
    protected String encrypt(String parameter) {
        return EncryptionHelper.encode64(parameter.getBytes());
    }

    public AuthorizationType getAuthorizationType() {
        return this.authType;
    }

    public void setAuthorizationType(AuthorizationType authType) {
        this.authType = authType;
    }

    /**
     * Adds one Authorization entry to the given map, then returns that same map, so callers may
     * ignore the return value. Example: with userPassword mode, user "u" and password "p", the
     * value is "Basic " followed by encode64 of the bytes of "u:p". In token mode the header is
     * "Bearer " plus either the cloud access token or the password as passed.
     */
    protected Map<String, Object> addAuthorizationHeader(Map<String, Object> requestHeaders, String userName,
            String password) {
        switch (authType) {
        case token:
            // ICloudSignOnService.get() is asked again at each step. The password is replaced by a
            // token only when the service exists and reports that sign-on went through the cloud.
            if (ICloudSignOnService.get() != null && ICloudSignOnService.get().isSignViaCloud()) {
                String token = null;
                try {
                    token = ICloudSignOnService.get().getLatestToken().getAccessToken();
                    password = token;
                } catch (Exception ex) {
                    // If fetching the token fails, the error goes to ExceptionHandler and the
                    // password argument remains the bearer value, so the request is still sent.
                    ExceptionHandler.process(ex);
                }
            }
            // userName is not used in token mode; only the password or token goes into the header.
            requestHeaders.put(RequestParameters.Authorization.toString(), "Bearer " + password);
            break;
        // Reached for userPassword, the only other constant of AuthorizationType.
        default:
            requestHeaders.put(RequestParameters.Authorization.toString(),
                    "Basic " + encrypt(userName + ":" + password));
        }
        return requestHeaders;
    }

    @Override
    @Deprecated
    public boolean checkVersion(String userId, String password, String version) throws RestException {
        boolean isOk = true;
        return isOk;
    }

    /**
     * Ignores the response and always returns true.
     */
    protected boolean checkVersionResult(ITalendRestResponse restResponse) throws RestException {
        boolean isOk = true;
        return isOk;
    }

    @Override
    public List<String> getWarnings(String userId, String password, String version) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "license/warnings");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBodys = null;
        ITalendRestResponse jsonRes = RestUtil.request(requestUrl, requestHeader, requestBodys, RequestType.GET);
        List<String> result = getWarningsResult(jsonRes);

        return result;
    }

    /**
     * The response goes through getResponseText, decode64, then readStringList, in that order. A
     * RestException from reading the text passes through unchanged, while IOException,
     * ClassNotFoundException and any other failure are wrapped in a new RestException.
     */
    protected List<String> getWarningsResult(ITalendRestResponse restResponse) throws RestException {
        List<String> result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            byte[] bytes;

            bytes = decrypt(responseText);

            result = readStringList(bytes);
        } catch (RestException restExp) {
            throw restExp;
        } catch (Exception e1) {
            throw new RestException(e1);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private static List<String> readStringList(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {

            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // For array descriptors the element class name is extracted first. Example:
                // "[Ljava.lang.String;" gives lastIndexOf('[') = 0 and start = 1. The character at
                // 1 is 'L', so the substring from 2 to length-1 yields "java.lang.String". A
                // non-array name gives start = 0 and skips this block.
                int start = name.lastIndexOf('[') + 1;
                if (start > 0) {
                    // Primitive arrays such as "[I" or "[[B" have no class name after the
                    // brackets, so they are resolved without the package check.
                    if (name.charAt(start) != 'L') {
                        return super.resolveClass(desc);
                    }
                    name = name.substring(start + 1, name.length() - 1);
                }
                // The package must equal one of the two names exactly, so a subpackage such as
                // java.util.concurrent is rejected. A name with no dot gets the empty package and
                // is rejected too.
                int dot = name.lastIndexOf('.');
                String pkg = dot < 0 ? "" : name.substring(0, dot); //$NON-NLS-1$
                if (!"java.lang".equals(pkg) && !"java.util".equals(pkg)) { //$NON-NLS-1$ //$NON-NLS-2$
                    throw new InvalidClassException(desc.getName(), "Unexpected class in warnings list"); //$NON-NLS-1$
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in warnings list"); //$NON-NLS-1$
            }
        }) {
            // try-with-resources closes the stream even when readObject throws.
            return (List<String>) in.readObject();
        }
    }

    @Override
    public String openSession(String version, String userId, String password, String branchName, String projectName)
            throws KickedOffException, RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "login/session");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put(RequestParameters.applicationType.toString(), APPLICATION_TYPE_STUDIO);
        requestBody.put(RequestParameters.version.toString(), version);
        requestBody.put(RequestParameters.name.toString(), projectName);
        requestBody.put(RequestParameters.branch.toString(), branchName);
        ITalendRestResponse jsonRes = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.POST);
        String result = sessionResult(jsonRes);
        return result;
    }

    /**
     * Delegates to sessionResult; openSession does not call this method.
     */
    protected String openSessionResult(ITalendRestResponse restResponse) throws KickedOffException, RestException {
        return sessionResult(restResponse);
    }

    /**
     * Returns the raw response text. It converts one server error into KickedOffException: a
     * ServerException whose business error code is USER_KICKED. Any other ServerException,
     * including one with no business error, is rethrown as it is.
     */
    protected String sessionResult(ITalendRestResponse restResponse) throws KickedOffException, RestException {
        String result = null;
        try {
            result = getResponseText(restResponse);
        } catch (ServerException se) {
            ServerBusinessError sbe = se.getBusinessError();
            // The null check matters because getBusinessError can return null; such an exception
            // falls through to the plain rethrow below.
            if (sbe != null && sbe.getServerErrorCode() == EServerErrorCode.USER_KICKED) {
                throw new KickedOffException(sbe);
            }
            throw se;
        }
        return result;
    }

    @Override
    public String continueSession(String version, String userId, String password, String branchName, String projectName,
            String sessionId) throws KickedOffException, RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "login/session", sessionId);
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put(RequestParameters.applicationType.toString(), APPLICATION_TYPE_STUDIO);
        requestBody.put(RequestParameters.version.toString(), version);
        requestBody.put(RequestParameters.name.toString(), projectName);
        requestBody.put(RequestParameters.branch.toString(), branchName);
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.PUT);
        String result = continueSessionResult(restResponse);

        return result;
    }

    /**
     * Uses the same kicked-off mapping as openSession through sessionResult.
     */
    protected String continueSessionResult(ITalendRestResponse restResponse) throws KickedOffException, RestException {
        return sessionResult(restResponse);

    }

    @Override
    public String closeSession(String version, String userId, String password, String branchName, String projectName,
            String sessionId) throws KickedOffException, RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "login/session", sessionId);
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBodys = null;
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBodys,
                RestUtil.RequestType.DELETE);
        String result = closeSessionResult(restResponse);
        return result;

    }

    /**
     * Goes through sessionResult, so a kicked-off error is mapped the same way as for the other
     * session calls. Any RestException other than the 204 case propagates, and any
     * non-RestException is wrapped in a new RestException.
     */
    protected String closeSessionResult(ITalendRestResponse restResponse) throws RestException {
        String value = null;
        try {
            value = sessionResult(restResponse);
        } catch (RestException restExp) {
            // an HTTP 204 answer yields "0"
            if (restExp.getHttpCode() != 204) {
                throw restExp;
            }
            value = "0";//$NON-NLS-1$
        } catch (Exception e) {
            throw new RestException(e);
        }
        return value;
    }

    @Override
    public JSONObject getLicenseKey(String userId, String password, String projectLabel) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "license/project");

        requestUrl = requestUrl + "/";//$NON-NLS-1$
        if (projectLabel != null && !projectLabel.isEmpty()) {
            requestUrl = RestUtil.createResourceUrl(requestUrl, projectLabel);
        }
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBodys = null;

        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBodys, RequestType.GET);
        JSONObject jsonObj = getLicenseKeyResult(restResponse);
        return jsonObj;
    }

    /**
     * An empty body becomes an empty JSONObject, and a body with an "error" key raises
     * RestException. Both come from getJsonObject.
     */
    protected JSONObject getLicenseKeyResult(ITalendRestResponse restResponse) throws RestException {
        JSONObject result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = getJsonObject(responseText);
        } catch (RestException restExp) {
            throw restExp;
        } catch (Exception e) {
            throw new RestException(e);
        }

        return result;

    }

    @Override
    public EList<EObject> authenticate(String version, String userId, String password, String projectName)
            throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "login");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put(RequestParameters.applicationType.toString(), APPLICATION_TYPE_STUDIO);
        requestBody.put(RequestParameters.version.toString(), version);
        requestBody.put(RequestParameters.name.toString(), projectName);
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.POST);
        EList<EObject> result = authenticateResult(restResponse);
        return result;

    }

    /**
     * Uses the same XMI decoding as listProjectsResult, through objectResult.
     */
    protected EList<EObject> authenticateResult(ITalendRestResponse restResponse) throws RestException {
        return objectResult(restResponse);
    }

    /**
     * Shared XMI path: read the text, then run deserializeObjects to decode and load it. An
     * IOException from loading is wrapped in a RestException, while a RestException from reading
     * the text is passed on unchanged.
     */
    protected EList<EObject> objectResult(ITalendRestResponse restResponse) throws RestException {
        EList<EObject> result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = deserializeObjects(responseText);
        } catch (RestException restExp) {
            throw restExp;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    @Override
    public EList<EObject> listProjects(String version, String userId, String password) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "project/list");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put(RequestParameters.applicationType.toString(), APPLICATION_TYPE_STUDIO);
        requestBody.put(RequestParameters.version.toString(), version);
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.POST);
        EList<EObject> result = listProjectsResult(restResponse);
        return result;

    }

    protected EList<EObject> listProjectsResult(ITalendRestResponse restResponse) throws RestException {
        return objectResult(restResponse);
    }

    @Override
    public JSONObject createBranch(String userId, String password, String projectName, String source, String target)
            throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "project", projectName, "branch");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put(RequestParameters.source.toString(), source);
        requestBody.put(RequestParameters.target.toString(), target);
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.POST);
        JSONObject result = createBranchResult(restResponse);
        return result;
    }

    protected JSONObject createBranchResult(ITalendRestResponse restResponse) throws RestException {
        JSONObject result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = getJsonObject(responseText);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    @Override
    public void createTag(String userId, String password, String projectName, String source, String target)
            throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "project", projectName, "tag");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put(RequestParameters.source.toString(), source);
        requestBody.put(RequestParameters.target.toString(), target);
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.POST);
        createTagResult(restResponse);

    }

    /**
     * The text is read only so that server errors surface as exceptions; its value is then
     * discarded.
     */
    protected void createTagResult(ITalendRestResponse restResponse) throws RestException {
        String responseText;
        try {
            responseText = getResponseText(restResponse);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
    }

    @Override
    public boolean enableSandboxProject(String userId, String password) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "project/sandbox");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        Map<String, Object> requestBodys = null;

        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBodys, RequestType.GET);
        boolean result = enableSandboxProjectResult(restResponse);
        return result;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. Example: "TRUE" gives
     * true, while "yes", an empty string or null give false.
     */
    protected boolean enableSandboxProjectResult(ITalendRestResponse restResponse) throws RestException {
        boolean result = false;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = Boolean.parseBoolean(responseText);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    @Override
    public String lock(String version, String userId, String password, String branchName, String projectName,
            String itemId, String itemName, String repositoryTypeName) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "project", projectName, "lock");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        JSONObject itemToLock = new JSONObject();
        try {
            itemToLock.put(RequestParameters.itemId.toString(), itemId);
            itemToLock.put(RequestParameters.itemLabel.toString(), itemName);
            itemToLock.put(RequestParameters.itemType.toString(), repositoryTypeName);
            itemToLock.put(RequestParameters.appName.toString(), "studio");
            itemToLock.put(RequestParameters.branchName.toString(), branchName);
            itemToLock.put(RequestParameters.authUser.toString(), userId);
        } catch (JSONException e) {
            throw new RestException(e);
        }
        JSONArray lockArray = new JSONArray();
        lockArray.put(itemToLock);
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, lockArray, RequestType.POST);
        String result = lockResult(restResponse);
        return result;
    }

    /**
     * Returns the raw response text; errors raised by getResponseText propagate without wrapping.
     */
    protected String lockResult(ITalendRestResponse restResponse) throws RestException {
        return getResponseText(restResponse);
    }

    @Override
    public String unlock(String version, String userId, String password, String branchName, String projectName,
            String itemId, String itemName, String repositoryTypeName) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "project", projectName, "lock/remove");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        JSONObject itemToUnlock = new JSONObject();
        try {
            itemToUnlock.put(RequestParameters.itemId.toString(), itemId);
            itemToUnlock.put(RequestParameters.itemLabel.toString(), itemName);
            itemToUnlock.put(RequestParameters.itemType.toString(), repositoryTypeName);
            itemToUnlock.put(RequestParameters.appName.toString(), "studio");
            itemToUnlock.put(RequestParameters.branchName.toString(), branchName);
            itemToUnlock.put(RequestParameters.authUser.toString(), userId);
        } catch (JSONException e) {
            throw new RestException(e);
        }
        JSONArray unlockArray = new JSONArray();
        unlockArray.put(itemToUnlock);
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, unlockArray, RequestType.POST);
        String result = unlockResult(restResponse);
        return result;
    }

    protected String unlockResult(ITalendRestResponse restResponse) throws RestException {
        String responseText = getResponseText(restResponse);
        return responseText;
    }

    @Override
    public JSONArray getAllLockStatus(String version, String userId, String password, String branchName,
            String projectName) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "project", projectName, "lock/list");
        String queryParameter = RequestParameters.branchName.toString() + "=" + branchName;
        requestUrl = requestUrl + "?" + queryParameter;
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        Map<String, Object> requestBody = null;
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.GET);
        JSONArray result = getAllLockStatusResult(restResponse);
        return result;

    }

    /**
     * Unlike getJsonObject, there is no fallback for an empty body here. The text goes straight to
     * the JSONArray constructor, and any parse exception becomes a RestException.
     */
    protected JSONArray getAllLockStatusResult(ITalendRestResponse restResponse) throws RestException {
        JSONArray result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = new JSONArray(responseText);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    @Override
    public JSONObject getLibLocation(String userId, String password) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "repository/library");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = null;
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.GET);
        JSONObject result = getLibLocationResult(restResponse);
        return result;
    }

    protected JSONObject getLibLocationResult(ITalendRestResponse restResponse) throws RestException {
        JSONObject result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = getJsonObject(responseText);
            // The comparison is exact and case-sensitive. Example: {"type":"SVN",...} is returned
            // as parsed, while a type of "svn" or any other value yields null rather than an
            // exception.
            Object type = result.get("type");
            if (!"SVN".equals(type)) {
                // only SVN is supported
                result = null;
            }
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    @Override
    public JSONObject getLibNexusServer(String userId, String password) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "repository/library");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = null;
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.GET);
        JSONObject result = getLibNexusServerResult(restResponse);
        return result;
    }

    protected JSONObject getLibNexusServerResult(ITalendRestResponse restResponse) throws RestException {
        JSONObject result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = getJsonObject(responseText);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    @Override
    public JSONObject getArtifactLocation(String userId, String password) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "repository/artifact");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = null;
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.GET);
        JSONObject result = getArtifactLocationResult(restResponse);
        return result;
    }

    protected JSONObject getArtifactLocationResult(ITalendRestResponse restResponse) throws RestException {
        JSONObject result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = getJsonObject(responseText);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    @Override
    public JSONObject getUpdateRepositoryUrl(String userId, String password) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "repository/update");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = null;
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.GET);
        JSONObject result = getUpdateRepositoryUrlResult(restResponse);
        return result;
    }

    protected JSONObject getUpdateRepositoryUrlResult(ITalendRestResponse restResponse) throws RestException {
        JSONObject result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = getJsonObject(responseText);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    @Override
    public EList<EObject> listExecutionServers(String version, String userId, String password) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "execution/server");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = null;
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.GET);
        EList<EObject> result = listExecutionServersResult(restResponse);
        return result;
    }

    /**
     * Same steps as objectResult, kept as a separate method so it can be overridden for this call
     * alone.
     */
    protected EList<EObject> listExecutionServersResult(ITalendRestResponse restResponse) throws RestException {
        EList<EObject> result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = deserializeObjects(responseText);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    @Override
    public EList<EObject> findBestExecutionServer(String version, String userId, String password, String serverName)
            throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "execution/server", serverName);
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        Map<String, Object> requestBody = null;
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.GET);
        EList<EObject> result = findBestExecutionServerResult(restResponse);
        return result;
    }

    protected EList<EObject> findBestExecutionServerResult(ITalendRestResponse restResponse) throws RestException {
        EList<EObject> result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = deserializeObjects(responseText);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    @Override
    public JSONObject createTask(String userId, String password, String taskName, boolean active, String description,
            String branchName, String projectName, String projectLanguage, String projectDescription, String jobName,
            String jobVersion, String jobContext, boolean applyContextToChildren, boolean regenerateJobOnChange,
            String executionServer, boolean statistic, String unavailableJobServer, boolean addStaticCodeEnable,
            String onUnknownStateJob) throws RestException {
        try {
            String url = null;
            // The computed servlet URL is posted to the server and its response text is parsed as
            // JSON. A PersistenceException is only logged, and null is returned.
            url = ServletUtil.computeCreateTaskUrl(userId, password, taskName, active, description, branchName,
                    jobName, jobVersion, jobContext, applyContextToChildren, regenerateJobOnChange, executionServer,
                    statistic, unavailableJobServer, addStaticCodeEnable, onUnknownStateJob);

            // A RestException from getJsonObject, for example when the reply has an "error" key,
            // is not caught here and reaches the caller.
            JSONObject jsonObject = getJsonObject(ServletUtil.getContentWithPost(serverUrl, url));
            return jsonObject;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return null;
    }

    @Override
    public String createProject(String version, String projectAuthor, boolean svnFolderCreation,
            boolean addTechnicalName, String authPass, String projectName, String projectDesc) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "project");
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, projectAuthor, authPass);
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put(RequestParameters.applicationType.toString(), APPLICATION_TYPE_STUDIO);
        requestBody.put(RequestParameters.version.toString(), version);
        requestBody.put(RequestParameters.name.toString(), projectName);
        requestBody.put(RequestParameters.label.toString(), ProjectManager.getTechnicalProjectLabel(projectName));
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.POST);
        String result = createProjectResult(restResponse);
        return result;
    }

    /**
     * Returns the response text unchanged; only the error wrapping differs from a direct
     * getResponseText call.
     */
    protected String createProjectResult(ITalendRestResponse restResponse) throws RestException {
        String responseText;
        try {
            responseText = getResponseText(restResponse);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return responseText;
    }

    @Override
    public String createSandboxProject(String userId, String password, String newProjName, String newProjDesc,
            String projAuthorId, String projAuthorPasswd, String firstName, String lastName) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "project/sandbox");
        Map<String, Object> requestHeader = new HashMap<String, Object>();

        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put("userLogin", projAuthorId);
        requestBody.put("userPassword", projAuthorPasswd);
        requestBody.put("userFirstName", firstName);
        requestBody.put("userLastName", lastName);
        requestBody.put("projectName", newProjName);
        requestBody.put("projectDescription", newProjDesc);

        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBody, RequestType.POST);

        String result = createSandboxProjectResult(restResponse);
        return result;
    }

    /**
     * Returns the raw response text, wrapping any failure that is not a RestException.
     */
    protected String createSandboxProjectResult(ITalendRestResponse restResponse) throws RestException {
        String responseText;
        try {
            responseText = getResponseText(restResponse);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return responseText;
    }

    @Override
    public void deleteProjectBranchReference(String userId, String password, String applicationType, String version,
            Project mainProject, String mainBranch, List<ProjectReference> projectReferences) throws RestException {
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "project", mainProject.getLabel(),
                "reference");
        String queryParameter = RequestParameters.branchName.toString() + "=" + mainBranch; //$NON-NLS-1$
        requestUrl = requestUrl + "?" + queryParameter; //$NON-NLS-1$

        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);

        // With null or empty references, an empty array is still sent and the DELETE request is
        // still made.
        JSONArray array = new JSONArray();
        if (projectReferences != null && !projectReferences.isEmpty()) {
            final String APPLICATION_TYPE = RequestParameters.applicationType.toString();
            final String VERSION = RequestParameters.version.toString();
            final String PROJECT_LABEL = RequestParameters.label.toString();// //$NON-NLS-1$
            final String PROJECT_NAME = RequestParameters.name.toString();// //$NON-NLS-1$
            final String PROJECT_BRANCH = RequestParameters.branch.toString(); // //$NON-NLS-1$

            if (projectReferences != null && projectReferences.size() > 0) {
                try {
                    // Each object sends the referenced project's label as name, its technical
                    // label as label, and the referenced branch as branch, together with the given
                    // applicationType and version.
                    for (ProjectReference projectReference : projectReferences) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put(APPLICATION_TYPE, applicationType);
                        jsonObj.put(VERSION, version);
                        jsonObj.put(PROJECT_NAME, projectReference.getReferencedProject().getLabel());
                        jsonObj.put(PROJECT_LABEL, projectReference.getReferencedProject().getTechnicalLabel());
                        jsonObj.put(PROJECT_BRANCH, projectReference.getReferencedBranch());
                        array.put(jsonObj);
                    }
                } catch (JSONException e) {
                    throw new RestException(e);
                }
            }
        }

        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, array, RequestType.DELETE);

        deleteProjectBranchReferenceResult(restResponse);

    }

    /**
     * Treats an HTTP 204 answer as success; any other RestException propagates. The response text
     * is never used.
     */
    protected void deleteProjectBranchReferenceResult(ITalendRestResponse restResponse) throws RestException {
        String responseText;
        try {
            responseText = getResponseText(restResponse);
        } catch (RestException e) {
            if (e.getHttpCode() != 204) {
                throw e;
            }
        } catch (Exception e) {
            throw new RestException(e);
        }
    }

    /**
     * With useUUIDs returning true, the XMI resource uses UUID-based IDs for the objects it holds,
     * so loaded objects keep the IDs written by the server.
     */
    protected XMIResourceImpl createResource() {
        XMIResourceImpl resource = new XMIResourceImpl() {

            @Override
            protected boolean useUUIDs() {
                return true;
            }

        };
        return resource;
    }

    /**
     * Decodes the text, loads it into a new resource, and returns that resource's contents list,
     * not a copy. An empty payload gives an empty list, not null.
     */
    protected EList<EObject> deserializeObjects(String xmi) throws IOException {
        EList<EObject> contents = null;
        byte[] decode = decrypt(xmi);

        XMIResourceImpl resource = createResource();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(decode);
        resource.load(inputStream, Collections.EMPTY_MAP);
        // && binds tighter than ||, so in dev mode the raw text is always logged, while in debug
        // mode it is logged only when nothing was loaded.
        if (CommonsPlugin.isDevMode() || CommonsPlugin.isDebugMode() && resource.getContents().isEmpty()) {
            ExceptionHandler.logDebug(xmi);
        }
        contents = resource.getContents();
        return contents;
    }

    /**
     * Copies the string, then parses it as a single JSON object; a JSONException propagates to
     * getJsonObject.
     */
    protected JSONObject deserializeJsonObject(String xmi) throws JSONException {
        return new JSONObject(new String(xmi));
    }

    /**
     * Null or empty text yields an empty JSONObject instead of a parse error. Example: "" returns
     * {}, while {"error":"denied"} throws RestException("denied") and {"a":1} is returned as is.
     * Parse failures become RestException.
     */
    protected JSONObject getJsonObject(String responseText) throws RestException {
        JSONObject result = null;
        try {
            if (responseText == null || responseText.isEmpty()) {
                result = new JSONObject();
            } else {
                result = deserializeJsonObject(responseText);
            }
            if (result.has(KEY_ERROR)) {
                throw new RestException(result.getString(KEY_ERROR));
            }
            return result;
        } catch (JSONException e) {
            throw new RestException(e);
        }
    }

    /**
     * Parses through a JSONTokener; only getProjectsResult uses this method.
     */
    protected JSONArray deserializeJsonArray(String str) throws JSONException {
        JSONTokener jt = new JSONTokener(str);
        return new JSONArray(jt);
    }

    /**
     * Single point through which every *Result method reads the body; overriding it changes how
     * all responses here are read.
     */
    protected String getResponseText(ITalendRestResponse restResponse) throws RestException {
        return RestUtil.getResponseText(restResponse);
    }

    /**
     * Same steps as getLicenseKeyResult: read the text, parse it with getJsonObject, and wrap any
     * failure that is not a RestException.
     */
    protected JSONObject studioUpdatesResult(ITalendRestResponse restResponse) throws RestException {
        JSONObject result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = getJsonObject(responseText);
        } catch (RestException restExp) {
            throw restExp;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    /**
     * Parses the text as a JSON array via deserializeJsonArray and wraps any failure that is not a
     * RestException.
     */
    protected JSONArray getProjectsResult(ITalendRestResponse restResponse) throws RestException {
        JSONArray result = null;
        String responseText;
        try {
            responseText = getResponseText(restResponse);
            result = deserializeJsonArray(responseText);
        } catch (RestException restExp) {
            throw restExp;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    /**
     * userPassword makes addAuthorizationHeader send Basic credentials; token makes it send a
     * Bearer value.
     */
    public enum AuthorizationType {
        userPassword,
        token
    }

}
