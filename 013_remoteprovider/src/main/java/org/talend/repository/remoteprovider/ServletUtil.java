/*
 * Builds request URLs for a remote administration server, sends them over HTTP or HTTPS, and reads
 * the text replies. There are two request styles. The remoteConnection servlet takes plain query
 * parameters: action, version, login and passwd, then extras such as project, branch or sessionId.
 * The metaServlet takes one JSON object, Base64-encoded after a '?'. A caller builds a relative
 * URL with a compute method and passes it, with the server base URL, to getContent (GET) or
 * getContentWithPost (POST, with the query moved into the body). The reply is then checked with
 * the handle methods, while other helpers turn EMF objects, serialized lists and JSON text to and
 * from strings.
 */
package org.talend.repository.remoteprovider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.User;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryService;
import org.talend.repository.remoteprovider.AdministratorClient.Action;
import org.talend.repository.remoteprovider.i18n.Messages;
import org.talend.repository.ui.login.connections.network.NetworkConfiguration;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;
import org.talend.utils.ssl.SSLUtils;

/**
 * Everything here is static. Besides its parameters, the code reads the current project, the
 * network configuration, the install location and the registered repository service.
 */
public class ServletUtil {

    /**
     * Charset name passed to URLEncoder, getBytes and new String; Java accepts it as an alias of
     * UTF-8.
     */
    private static final String UTF8 = "UTF8"; //$NON-NLS-1$

    // ATTENTION!!!!!admin service define parameter value
    public static final String PASSWD = "passwd"; //$NON-NLS-1$

    /**
     * Query key for the login, filled by computeUrl; it holds an empty value when the login is
     * null.
     */
    public static final String LOGIN = "login"; //$NON-NLS-1$

    /**
     * First query key after the servlet path, set by the private computeUrl(action, version).
     */
    public static final String ACTION = "action"; //$NON-NLS-1$

    /**
     * Reply prefix that handleError turns into a PersistenceException.
     */
    public static final String ERROR = "ERROR:"; //$NON-NLS-1$

    /**
     * Reply prefix that handleLoginError turns into a LoginException. It is not matched by
     * handleError, because it starts with "LOGIN" rather than "ERROR:".
     */
    public static final String LOGIN_ERROR = "LOGINERROR:"; //$NON-NLS-1$

    // A constant for representing a kicked user;
    public static final String USER_KICKED = "USER_KICKED:"; //$NON-NLS-1$

    /**
     * Reply prefix that handleResponse strips off before returning the payload.
     */
    public static final String RESPONSE = "RESPONSE:"; //$NON-NLS-1$

    /**
     * The three separators build the query: SEP1 opens it, SEP2 joins a key to its value and SEP3
     * separates pairs, giving for example /remoteConnection?action=A&version=V&login=L&passwd=P.
     */
    private static final String SEP3 = "&"; //$NON-NLS-1$

    private static final String SEP2 = "="; //$NON-NLS-1$

    private static final String SEP1 = "?"; //$NON-NLS-1$

    /**
     * Path prefix of every query URL built by computeUrl(action, version); getContent appends the
     * whole relative URL to the server base URL.
     */
    private static final String SERVLET_LOCATION = "/remoteConnection"; //$NON-NLS-1$

    public static final String VERSION = "version"; //$NON-NLS-1$

    public static final String PROJECT = "project"; //$NON-NLS-1$

    public static final String BRANCH = "branch"; //$NON-NLS-1$

    public static final String VIRTUAL_SERVER = "virtualserver"; //$NON-NLS-1$

    /**
     * Key of the session id, which computeSessionUrl appends as a plain decimal long without URL
     * encoding.
     */
    public static final String SESSION_ID = "sessionId"; //$NON-NLS-1$

    public static final String OK = "ok"; //$NON-NLS-1$

    /**
     * Key of the comma-joined "technicalLabel/branch" list built by computeProjectBranchReference.
     */
    public static final String REFERENCE_PROJECTS = "referenceProjects"; //$NON-NLS-1$

    public static String COMMAND_LIST_PROJECTS_HOOK = "commandLineListProjectsHook"; //$NON-NLS-1$

    // if the user does not have administrator role, administration tasks are not allowed.
    public static final String INVALID_ADMINISTRATOR_ACCESS = Messages.getString("ServletUtil_invalidAdminAccess"); //$NON-NLS-1$

    /**
     * Like INVALID_ADMINISTRATOR_ACCESS, this text is looked up in the message bundle once, when
     * the class is initialized, so it does not follow later locale changes.
     */
    public static final String CREATE_PROJECT_FAILURE = Messages.getString("ServletUtil_CreateProjectFailure"); //$NON-NLS-1$

    public static final String APPLICATION = "application";

    // metaServlet variables
    private static final String META_ACTION_LOCK = "locks"; //$NON-NLS-1$

    private static final String META_ITEM_ID = "itemId"; //$NON-NLS-1$

    /**
     * Path of the JSON endpoint; computeMetaUrl(JSONObject) puts it in front of the encoded
     * payload.
     */
    private static final String META_SERVLET = "/metaServlet"; //$NON-NLS-1$

    /**
     * Key that holds the action in every metaServlet JSON object; computeLockUrl overwrites it
     * with the enum value for lock actions.
     */
    private static final String META_ACTION = "actionName"; //$NON-NLS-1$

    /**
     * authUser and authPass carry the caller's credentials in the JSON payload; most builders add
     * them only when non-null.
     */
    private static final String META_AUTH_USER = "authUser"; //$NON-NLS-1$

    private static final String META_AUTH_PASS = "authPass"; //$NON-NLS-1$

    private static final String META_PROJECT_NAME = "projectName"; //$NON-NLS-1$

    private static final String META_PROJECT_DESC = "projectDescription"; //$NON-NLS-1$

    private static final String META_PROJECT_LANGUAGE = "projectLanguage"; //$NON-NLS-1$

    private static final String META_PROJECT_AUTHOR_LOGIN = "projectAuthorLogin";

    private static final String META_PROJECT_TYPE = "projects"; //$NON-NLS-1$

    /**
     * Filled by computeMetaUrl with the login. computeArchivaUrl and computeGetArtifactLocationUrl
     * remove it again, and the sandbox builder replaces it with the author's login.
     */
    private static final String META_USER_LOGIN = "userLogin"; //$NON-NLS-1$

    private static final String META_USER_PASSWORD = "userPassword"; //$NON-NLS-1$

    private static final String META_USER_FIRSTNAME = "userFirstName"; //$NON-NLS-1$

    private static final String META_USER_LASTNAME = "userLastName"; //$NON-NLS-1$

    /**
     * This flag and ADD_TECHNICAL_NAME are set to true by computeCreateProjectUrl, and only when
     * the project author has a login.
     */
    private static final String META_SVN_Folder_Creation = "forceSvnFolderCreation"; //$NON-NLS-1$

    private static final String ADD_TECHNICAL_NAME = "addTechNameAtURL"; //$NON-NLS-1$

    private static final String META_ITEM_IDS = "itemIds"; //$NON-NLS-1$

    private static final String META_ITEM_LABEL = "itemLabel"; //$NON-NLS-1$

    private static final String META_ITEM_TYPE = "itemType"; //$NON-NLS-1$

    private static final String META_BRANCH = "branch"; //$NON-NLS-1$

    /**
     * Key of the JSON array of lock descriptors that computeLockUrl adds for addLocks and
     * removeLocks.
     */
    private static final String META_LOCKS = "locks";

    /**
     * Sent by computeLockUrl with the fixed value "studio" on every lock request.
     */
    private static final String APPLICATION_NAME = "applicationName";

    // createTask variables
    private static final String META_TASK_NAME = "taskName"; // $NON-NLS-1$

    /**
     * The keys from here down to META_UNKNOEWN_STATE_JOB are filled only by computeCreateTaskUrl,
     * and only when a user is given.
     */
    private static final String META_JOB_NAME = "jobName";

    private static final String META_ACTIVE = "active";

    private static final String META_DESC = "description";

    private static final String META_APPLY_CONTEXT_TO_CHILDREN = "applyContextToChildren";

    private static final String META_PROJET_NAME = "projectName";

    private static final String META_CONTEXT_NAME = "contextName";

    private static final String META_JOB_VERSION = "jobVersion";

    private static final String META_REGENERATE = "regenerateJobOnChange";

    private static final String META_EXECUTION_SERVER = "executionServerName";

    private static final String META_STATIC_ENABLE = "execStatisticsEnabled";

    private static final String META_ADD_CODE_STATIC_ENABLE = "addStatisticsCodeEnabled";

    private static final String META_UNKNOEWN_STATE_JOB = "onUnknownStateJob";

    /**
     * The source and target keys are set by computeTagUrl, each only when its argument is
     * non-null.
     */
    private static final String META_CREATE_TAG_SOURCE = "source";

    private static final String META_CREATE_TAG_TARGET = "target";

    /**
     * Adds the project to the credential URL. For example, project "My Project" appends
     * "&project=My+Project" after "...&login=...&passwd=...".
     */
    public static String computeLoginUrl(String version, String login, byte[] password, String project)
            throws PersistenceException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(computeUrl(AdministratorClient.Action.Login.toString(), version, login, password));
        buffer.append(SEP3);
        buffer.append(PROJECT);
        buffer.append(SEP2);
        buffer.append(urlEncode(project));
        return buffer.toString();
    }

    /**
     * Adds a virtualserver parameter, URL-encoded, to a credential URL for the BestExecutionServer
     * action.
     */
    public static String computeBestExecutionServerUrl(String version, String login, byte[] password,
            String virtualServerName) throws PersistenceException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(computeUrl(AdministratorClient.Action.BestExecutionServer.toString(), version, login, password));
        buffer.append(SEP3);
        buffer.append(VIRTUAL_SERVER);
        buffer.append(SEP2);
        buffer.append(urlEncode(virtualServerName));
        return buffer.toString();
    }

    /**
     * Adds the session id to a credential URL; for example, sessionId 42 appends "&sessionId=42".
     */
    public static String computeSessionUrl(String action, String version, String login, byte[] password, long sessionId)
            throws PersistenceException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(computeUrl(action, version, login, password));
        buffer.append(SEP3);
        buffer.append(SESSION_ID);
        buffer.append(SEP2);
        buffer.append(sessionId);
        return buffer.toString();
    }

    /**
     * Builds on the previous overload, so the parameter order is action, version, login, passwd,
     * sessionId, project, branch.
     */
    public static String computeSessionUrl(String action, String version, String login, byte[] password,
            String projectLabel, String branchLabel, long sessionId) throws PersistenceException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(computeSessionUrl(action, version, login, password, sessionId));
        buffer.append(SEP3);
        buffer.append(PROJECT);
        buffer.append(SEP2);
        buffer.append(urlEncode(projectLabel));
        buffer.append(SEP3);
        buffer.append(BRANCH);
        buffer.append(SEP2);
        buffer.append(urlEncode(branchLabel));
        return buffer.toString();
    }

    /**
     * A null login or password still writes its key with an empty value ("login=&passwd="), so
     * both keys are always present. The password bytes go through EncryptionHelper.encode64 first,
     * and the result is URL-encoded so that reserved characters survive in the query string.
     */
    public static String computeUrl(String action, String version, String login, byte[] password)
            throws PersistenceException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(computeUrl(action, version));
        buffer.append(SEP3);
        buffer.append(LOGIN);
        buffer.append(SEP2);
        if (login != null) {
            buffer.append(urlEncode(login));
        }
        buffer.append(SEP3);
        buffer.append(PASSWD);
        buffer.append(SEP2);
        if (password != null) {
            buffer.append(urlEncode(EncryptionHelper.encode64(password)));
        }
        return buffer.toString();
    }

    /**
     * Same as the session overload with project and branch, but without a sessionId pair; both
     * labels are URL-encoded.
     */
    public static String computeUrl(String action, String version, String login, byte[] password, String projectLabel,
            String branchLabel) throws PersistenceException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(computeUrl(action, version, login, password));
        buffer.append(SEP3);
        buffer.append(PROJECT);
        buffer.append(SEP2);
        buffer.append(urlEncode(projectLabel));
        buffer.append(SEP3);
        buffer.append(BRANCH);
        buffer.append(SEP2);
        buffer.append(urlEncode(branchLabel));
        return buffer.toString();
    }

    /**
     * Builds only a query fragment, with no servlet path and no leading '?'. The login and
     * idSession are appended as given, without URL encoding.
     */
    public static String computeDroolsUrl(String login, String idSession) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(LOGIN);
        buffer.append(SEP2);
        buffer.append(login);
        buffer.append(SEP3);
        buffer.append("idSession");
        buffer.append(SEP2);
        buffer.append(idSession);
        return buffer.toString();
    }

    /**
     * Builds only a query fragment, with no path, action or version. The password key here is
     * "password", not the "passwd" used by the servlet URLs.
     */
    public static String computeUrl(String login, byte[] password) throws PersistenceException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(LOGIN);
        buffer.append(SEP2);
        if (login != null) {
            buffer.append(urlEncode(login));
        }
        buffer.append(SEP3);
        buffer.append("password");
        buffer.append(SEP2);
        if (password != null) {
            buffer.append(urlEncode(EncryptionHelper.encode64(password)));
        }
        return buffer.toString();
    }

    /**
     * Root of every remoteConnection URL: "/remoteConnection?action=...&version=...", with both
     * values URL-encoded.
     */
    private static String computeUrl(String action, String version) throws PersistenceException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(SERVLET_LOCATION);
        buffer.append(SEP1);
        buffer.append(ACTION);
        buffer.append(SEP2);
        buffer.append(urlEncode(action));
        buffer.append(SEP3);
        buffer.append(VERSION);
        buffer.append(SEP2);
        buffer.append(urlEncode(version));
        return buffer.toString();
    }

    /**
     * URLEncoder turns a space into '+' and other reserved characters into %XX of their UTF-8
     * bytes, so "a&b c" becomes "a%26b+c". UTF-8 is a charset every Java runtime must support, so
     * the catch exists only to satisfy the checked exception.
     */
    private static String urlEncode(String url) throws PersistenceException {
        try {
            return URLEncoder.encode(url, UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Sends a GET to adminUrl + urlString and returns the whole body. readLine drops every line
     * terminator and the lines are joined directly, so a reply "A\nB" comes back as "AB".
     */
    public static String getContent(String adminUrl, String urlString) throws PersistenceException {
        StringBuffer buffer = new StringBuffer();
        try {
            URL url = new URL(adminUrl + urlString);
            BufferedReader in = null;

            // The scheme test ignores case. The SSL socket factory and hostname verifier both come
            // from SSLUtils, keyed by the install location path.
            if (adminUrl.toLowerCase().startsWith("https:")) { // for all User case //$NON-NLS-1$
                String userDir = Platform.getInstallLocation().getURL().getPath();
                SSLSocketFactory socketFactory = SSLUtils.getInstance(userDir).getSSLContext().getSocketFactory();
                // The cast holds because an https URL opens an HttpsURLConnection.
                HttpsURLConnection httpsCon = (HttpsURLConnection) url.openConnection();
                httpsCon.setSSLSocketFactory(socketFactory);
                httpsCon.setHostnameVerifier(SSLUtils.getInstance(userDir).getHostnameVerifier());
                httpsCon.setConnectTimeout(ServletUtil.getTACConnectionTimeout());
                httpsCon.setReadTimeout(ServletUtil.getTACReadTimeout());
                httpsCon.connect();
                in = new BufferedReader(new InputStreamReader(httpsCon.getInputStream()));

            } else {
                // Any other scheme, such as http, gets a plain connection with the same timeouts
                // and no SSL setup.
                URLConnection openConnection = url.openConnection();
                openConnection.setConnectTimeout(ServletUtil.getTACConnectionTimeout());
                openConnection.setReadTimeout(ServletUtil.getTACReadTimeout());
                in = new BufferedReader(new InputStreamReader(openConnection.getInputStream()));
            }

            // The reader was created without a charset, so the body is decoded with the platform
            // default charset.
            try {
                for (String inputLine; (inputLine = in.readLine()) != null;) {
                    buffer.append(inputLine);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including an HTTP error status surfacing from getInputStream, lands
            // here. In the UI with a repository service registered, the user is asked whether to
            // retry, and a yes restarts the whole request recursively. When headless, or on a no,
            // a PersistenceException naming adminUrl is thrown.
            if (!CommonsPlugin.isHeadless() && GlobalServiceRegister.getDefault().isServiceRegistered(IRepositoryService.class)) {
                IRepositoryService service = GlobalServiceRegister.getDefault().getService(
                        IRepositoryService.class);
                boolean retry = service.askRetryForNetworkIssue(e);
                if (retry) {
                    return getContent(adminUrl, urlString);
                }
            }
            throw new PersistenceException(Messages.getString("ServletUtil_unableAccessUrl") + adminUrl);//$NON-NLS-1$
        }
        return buffer.toString();
    }

    /**
     * Sends the same kind of relative URL as getContent, but as a POST. The part before the first
     * '?' extends the base URL, and everything after it becomes the request body.
     */
    public static String getContentWithPost(String adminUrl, String urlString) throws PersistenceException {
        StringBuffer buffer = new StringBuffer();
        String servletStr = urlString;
        String urlParameters = null;
        // For example, "/metaServlet?eyJhIjoxfQ==" gives path "/metaServlet" and body
        // "eyJhIjoxfQ==". Without a '?', the whole string is the path and no body is written.
        if (urlString != null && urlString.indexOf(SEP1) != -1) {
            servletStr = urlString.substring(0, urlString.indexOf(SEP1));
            urlParameters = urlString.substring(urlString.indexOf(SEP1) + 1);
        }
        try {
            URL url = new URL(adminUrl + servletStr);
            // The cast requires the base URL to be http or https; the same object is reused as
            // HttpsURLConnection for https.
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

            if (adminUrl.toLowerCase().startsWith("https:")) { // for all User case //$NON-NLS-1$
                String userDir = Platform.getInstallLocation().getURL().getPath();
                SSLSocketFactory socketFactory = SSLUtils.getInstance(userDir).getSSLContext().getSocketFactory();
                HttpsURLConnection httpsConn = (HttpsURLConnection) urlConn;
                httpsConn.setSSLSocketFactory(socketFactory);
                httpsConn.setHostnameVerifier(SSLUtils.getInstance(userDir).getHostnameVerifier());
            }

            // The method and doOutput must be set before getOutputStream is called, or no body can
            // be sent.
            urlConn.setRequestMethod("POST");
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setAllowUserInteraction(false);
            urlConn.setConnectTimeout(ServletUtil.getTACConnectionTimeout());
            urlConn.setReadTimeout(ServletUtil.getTACReadTimeout());

            // With no parameters, nothing is written; the request still goes out as a POST when
            // the input stream is opened.
            if (urlParameters != null) {

                // writeBytes writes one byte per char, the low eight bits, so the body is expected
                // to be ASCII text such as URL-encoded pairs or Base64.
                DataOutputStream wr = new DataOutputStream(urlConn.getOutputStream());
                try {
                    wr.writeBytes(urlParameters);
                    wr.flush();
                } finally {
                    // The body stream is closed before the response is read, which completes the
                    // request.
                    wr.close();
                }
            }

            // The reply is read as in getContent: platform default charset, with lines joined and
            // terminators dropped.
            BufferedReader bfreader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            String line = "";
            try {
                while ((line = bfreader.readLine()) != null) {
                    buffer.append(line);
                }
            } finally {
                bfreader.close();
            }

        } catch (Exception e) {
            // Same retry dialog as getContent, restarting the POST recursively; here the original
            // exception is kept as the cause.
            if (!CommonsPlugin.isHeadless() && GlobalServiceRegister.getDefault().isServiceRegistered(IRepositoryService.class)) {
                IRepositoryService service = GlobalServiceRegister.getDefault().getService(
                        IRepositoryService.class);
                boolean retry = service.askRetryForNetworkIssue(e);
                if (retry) {
                    return getContentWithPost(adminUrl, urlString);
                }
            }
            throw new PersistenceException(Messages.getString("ServletUtil_unableAccessUrl") + adminUrl, e);//$NON-NLS-1$
        }
        return buffer.toString();
    }

    public static void handleError(String content) throws PersistenceException {
        // "LOGINERROR:" does not start with "ERROR:", so a login error passes through here
        // unchanged and needs handleLoginError. The message after the prefix is HTML-unescaped,
        // for example "ERROR:a &amp; b" throws "a & b". content must not be null.
        if (content.startsWith(ERROR)) {
            String errorMessage = content.substring(ERROR.length());
            errorMessage = StringEscapeUtils.unescapeHtml(errorMessage);
            throw new PersistenceException(errorMessage);
        }
    }

    /**
     * For example, "LOGINERROR:Bad password" throws LoginException("Bad password") after
     * HTML-unescaping; any other content returns normally. The content must not be null, since
     * startsWith is called on it.
     */
    public static void handleLoginError(String content) throws LoginException {
        if (content.startsWith(LOGIN_ERROR)) {
            String errorMessage = content.substring(LOGIN_ERROR.length());
            errorMessage = StringEscapeUtils.unescapeHtml(errorMessage);
            throw new LoginException(errorMessage);
        }
    }

    /**
     * "RESPONSE:abc" returns "abc". Content without the prefix is returned unchanged, so the
     * result alone does not show whether the prefix was there.
     */
    public static String handleResponse(String content) {
        if (content.startsWith(RESPONSE)) {
            return content.substring(RESPONSE.length());
        }
        return content;
    }

    /**
     * Returns null when the user was not kicked. A bare "USER_KICKED:" returns the empty string,
     * which stays distinct from null.
     */
    public static String handleUserKickedMessage(String content) {
        if (content.startsWith(USER_KICKED)) {
            return content.substring(USER_KICKED.length());
        }
        return null;
    }

    /**
     * In EMF a resource's contents list is a containment list, so adding the objects here moves
     * them out of any resource they were in. The XMI bytes are saved with default options and then
     * passed through EncryptionHelper.encode64, which deserializeObjects reverses.
     */
    public static String serializeObjects(Collection<EObject> objects) throws IOException {
        XMIResourceImpl resource = createResource();
        resource.getContents().addAll(objects);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        resource.save(outputStream, Collections.EMPTY_MAP);
        return EncryptionHelper.encode64(outputStream.toByteArray());
    }

    /**
     * Reverses serializeObjects: the string is decoded with EncryptionHelper.decode64 and the
     * bytes are loaded as XMI into a fresh UUID-based resource. The returned list is that
     * resource's contents, so the objects stay contained by it.
     */
    public static EList<EObject> deserializeObjects(String xmi) throws IOException {
        byte decode[] = EncryptionHelper.decode64(xmi);
        XMIResourceImpl resource = createResource();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(decode);
        resource.load(inputStream, Collections.EMPTY_MAP);
        return resource.getContents();
    }

    /**
     * Reads one Java-serialized object from the bytes. ValidatingObjectInputStream checks every
     * class descriptor in the stream against the accepted classes, and any other class fails with
     * an IOException, which is rethrown unchecked.
     */
    public static Object deserializeList(byte[] bytes) {
        Object obj = null;
        try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ValidatingObjectInputStream in = new ValidatingObjectInputStream(bis);) {
            // Only following classes will be deserialized.
            in.accept(List.class, ArrayList.class);
            // The result is returned as a plain Object, so the caller must cast it to the list
            // type it expects.
            obj = in.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
        return obj;
    }

    /**
     * Parses the string as JSON text; despite the parameter name, no XMI is involved.
     */
    public static JSONObject deserializeJsonObject(String xmi) throws JSONException {
        return new JSONObject(new String(xmi));
    }

    /**
     * Both serializeObjects and deserializeObjects use this factory, so objects written with UUID
     * ids are read back with the same id scheme.
     */
    private static XMIResourceImpl createResource() {
        return new XMIResourceImpl() {

            @Override
            protected boolean useUUIDs() {
                // With UUIDs enabled, XMIResourceImpl gives each attached object a unique id, and
                // references in the XMI point to these ids instead of to path-based fragments.
                return true;
            }

        };
    }

    // **************** UTILS FOR METASERVLET ************************
    protected static String computeMetaUrl(JSONObject jsonObject) throws PersistenceException {
        // This is the final step of every metaServlet builder: JSON text, then UTF-8 bytes, then
        // standard Base64 after "/metaServlet?". For example, {"a":1} becomes
        // "/metaServlet?eyJhIjoxfQ==". The Base64 text is appended as is, without further URL
        // encoding, and getContentWithPost sends it as the POST body.
        StringBuffer buffer = new StringBuffer();
        buffer.append(META_SERVLET);
        buffer.append(SEP1);
        // serialize the JSON object in a String base64
        try {
            buffer.append(Base64.getEncoder().encodeToString(jsonObject.toString().getBytes(UTF8)));
        } catch (UnsupportedEncodingException e) {
            // cannot occur, so not stack trace
            throw new PersistenceException(e);
        }
        return buffer.toString();
    }

    /**
     * Returns a JSON object rather than a URL, so callers can add keys before passing it to
     * computeMetaUrl(JSONObject). userLogin is put without a null check, while authUser and
     * authPass are added only when non-null.
     */
    protected static JSONObject computeMetaUrl(String action, String version, String login, String password)
            throws PersistenceException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(META_ACTION, action);
            jsonObject.put(META_USER_LOGIN, login);
            if (login != null) {
                jsonObject.put(META_AUTH_USER, login);
            }
            if (password != null) {
                jsonObject.put(META_AUTH_PASS, password);
            }
            return jsonObject;
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Builds the createTag payload: the action, the current project's label when a project and
     * label exist, and credentials, source and target, each only when non-null.
     */
    protected static JSONObject computeTagUrl(String action, String user, String pass, String source, String target)
            throws PersistenceException {
        JSONObject jsonObject = new JSONObject();
        try {
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            jsonObject.put(META_ACTION, action);
            if (currentProject != null) {
                if (currentProject.getLabel() != null) {
                    jsonObject.put(META_PROJECT_NAME, currentProject.getLabel());
                }
            }
            if (user != null) {
                jsonObject.put(META_AUTH_USER, user);
            }
            if (pass != null) {
                jsonObject.put(META_AUTH_PASS, pass);
            }
            if (source != null) {
                jsonObject.put(META_CREATE_TAG_SOURCE, source);
            }
            if (target != null) {
                jsonObject.put(META_CREATE_TAG_TARGET, target);
            }
            return jsonObject;
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * The sandbox enable request carries only the action and the credentials from computeMetaUrl.
     */
    public static String computeEnableSandboxProjectUrl(String action, String version, String login, String password)
            throws PersistenceException {
        JSONObject jsonObject = computeMetaUrl(action, version, login, password);
        return computeMetaUrl(jsonObject);
    }

    /**
     * When the author has a login, userLogin is replaced by that login and the author's password
     * bytes are decoded as UTF-8 into userPassword. authPass keeps the caller's password. Author
     * names are added only inside that branch.
     */
    public static String computeCreateSandboxProjectUrl(String version, String login, String password, Project newProject)
            throws PersistenceException {
        JSONObject jsonObject = computeMetaUrl(Action.createSandboxProject
                .toString(), version, login, password);
        try {
            if (newProject != null) {
                if (newProject.getLabel() != null) {
                    jsonObject.put(META_PROJECT_NAME, newProject.getLabel());
                }
                if (newProject.getLanguage() != null) {
                    jsonObject.put(META_PROJECT_LANGUAGE, newProject.getLanguage().getName());
                }
                if (newProject.getDescription() != null) {
                    jsonObject.put(META_PROJECT_DESC, newProject.getDescription());
                }
                User author = newProject.getAuthor();
                if (author != null) {
                    if (newProject.getAuthor().getLogin() != null) {
                        jsonObject.put(META_USER_LOGIN, newProject.getAuthor().getLogin());
                        if (author.getPassword() != null) {
                            jsonObject.put(META_USER_PASSWORD, new String(author.getPassword(), UTF8));
                        }
                        if (author.getFirstName() != null) {
                            jsonObject.put(META_USER_FIRSTNAME, author.getFirstName());
                        }
                        if (author.getLastName() != null) {
                            jsonObject.put(META_USER_LASTNAME, author.getLastName());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new PersistenceException(e);
        } catch (UnsupportedEncodingException e) {
            throw new PersistenceException(e);
        }
        return computeMetaUrl(jsonObject);
    }

    /**
     * The project is looked up from the item through ProxyRepositoryFactory. The user must be
     * non-null, because getLogin is called on it in both branches. A null item sends null id,
     * label and type.
     */
    public static String computeLockUrl(Action action, User user, String password, String version, String branch, Item item)
            throws PersistenceException {
        org.talend.core.model.properties.Project project = ProxyRepositoryFactory.getInstance().getProject(item);
        Project generalProject = new Project(project);
        if (item != null) {
            // The item type sent is the key of the repository object type that
            // ERepositoryObjectType derives from the item.
            return computeLockUrl(action, user.getLogin(), password, version, branch, generalProject.getLabel(), item.getProperty()
                    .getId(), item.getProperty().getLabel(), ERepositoryObjectType.getItemType(item).getKey());
        }
        return computeLockUrl(action, user.getLogin(), password, version, branch, generalProject.getLabel(), null, null, null);
    }

    /**
     * Branch, applicationName "studio" and projectName are added for every action. Only addLocks
     * and removeLocks get a lock array, for example
     * {"actionName":addLocks,"locks":[{"itemId":"...","itemLabel":"...","itemType":"..."}],...}.
     */
    public static String computeLockUrl(Action action, String login, String password, String version, String branch,
            String project, String itemId, String itemLabel, String repositoryType) throws PersistenceException {

        JSONObject jsonObject = null;
        try {
            jsonObject = computeMetaUrl(action.toString(), version, login, password);
            jsonObject.put(META_BRANCH, branch);
            jsonObject.put(APPLICATION_NAME, "studio");
            jsonObject.put(META_PROJECT_NAME, project);

            switch (action) {

            case addLocks:
                JSONArray detailPara = new JSONArray();
                // Replaces the action string set by computeMetaUrl with the enum value itself.
                jsonObject.put(META_ACTION, action);
                JSONObject innerPara = new JSONObject();
                innerPara.put(META_ITEM_ID, itemId);
                innerPara.put(META_ITEM_LABEL, itemLabel);
                innerPara.put(META_ITEM_TYPE, repositoryType);
                detailPara.put(innerPara);
                jsonObject.put(META_LOCKS, detailPara);
                break;
            case removeLocks:
                jsonObject.put(META_ACTION, action);
                JSONArray detailRemoveLocks = new JSONArray();
                JSONObject innerRemoveLocksPara = new JSONObject();
                innerRemoveLocksPara.put(META_ITEM_ID, itemId);
                innerRemoveLocksPara.put(META_ITEM_LABEL, itemLabel);
                innerRemoveLocksPara.put(META_ITEM_TYPE, repositoryType);
                detailRemoveLocks.put(innerRemoveLocksPara);
                jsonObject.put(META_LOCKS, detailRemoveLocks);
                break;
            // Any other action keeps the string action name and has no "locks" array.
            default:
                break;
            }

        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
        return computeMetaUrl(jsonObject);
    }

    /**
     * Unlike the other builders, this one does not start from computeMetaUrl: the credentials come
     * from the project author, not from separate parameters.
     */
    public static String computeCreateProjectUrl(String version, Project newProject) throws PersistenceException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(META_ACTION, Action.createProject.toString());
            if (newProject != null) {
                User author = newProject.getAuthor();
                if (author != null) {
                    if (author.getLogin() != null) {
                        jsonObject.put(META_PROJECT_AUTHOR_LOGIN, author.getLogin());
                        jsonObject.put(META_AUTH_USER, author.getLogin());
                        // Both flags are sent as true, and only when the author has a login; a
                        // project without an author login carries neither flag nor credentials.
                        jsonObject.put(META_SVN_Folder_Creation, true);
                        jsonObject.put(ADD_TECHNICAL_NAME, true);
                        if (author.getPassword() != null) {
                            // The author's stored password bytes are decoded as UTF-8 to form
                            // authPass.
                            jsonObject.put(META_AUTH_PASS, new String(author.getPassword(), UTF8));
                        }
                    }
                }
                if (newProject.getLabel() != null) {
                    jsonObject.put(META_PROJECT_NAME, newProject.getLabel());
                }
                if (newProject.getLanguage() != null) {
                    jsonObject.put(META_PROJECT_LANGUAGE, newProject.getLanguage().getName());
                }
                if (newProject.getDescription() != null) {
                    jsonObject.put(META_PROJECT_DESC, newProject.getDescription());
                }
            }
        } catch (JSONException e) {
            throw new PersistenceException(e);
        } catch (UnsupportedEncodingException e) {
            throw new PersistenceException(e);
        }
        return computeMetaUrl(jsonObject);
    }

    /**
     * Reduces the User to its login. A null user gives a null login, so the other overload sends
     * only the action name.
     */
    public static String computeCreateTaskUrl(User user, String password, String taskName, boolean active, String description,
            String branchName, String jobName, String jobVersion, String jobContext, boolean applyContextToChildren,
            boolean regenerateJobOnChange, String executionServer, boolean statistic, String unaviableJobServer,
            boolean addStatisCodeEnable, String onUnknownStateJob) throws PersistenceException {
        String userLogin = null;
        if (user != null) {
            userLogin = user.getLogin();
        }
        return computeCreateTaskUrl(userLogin, password, taskName, active, description, branchName, jobName, jobVersion,
                jobContext, applyContextToChildren, regenerateJobOnChange, executionServer, statistic, unaviableJobServer,
                addStatisCodeEnable, onUnknownStateJob);
    }

    /**
     * Every key except actionName is written inside the user check. authPass is put without its
     * own null check once a user is present.
     */
    public static String computeCreateTaskUrl(String user, String password, String taskName, boolean active, String description,
            String branchName, String jobName, String jobVersion, String jobContext, boolean applyContextToChildren,
            boolean regenerateJobOnChange, String executionServer, boolean statistic, String unaviableJobServer,
            boolean addStatisCodeEnable, String onUnknownStateJob) throws PersistenceException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(META_ACTION, AdministratorClient.Action.createTask.toString());
            if (user != null) {
                jsonObject.put(META_AUTH_USER, user);
                jsonObject.put(META_AUTH_PASS, password);
                if (taskName != null) {
                    jsonObject.put(META_TASK_NAME, taskName);
                }
                if (jobName != null) {
                    jsonObject.put(META_JOB_NAME, jobName);
                }
                // Project name, language and description come from the current project, not from
                // the arguments. The second block re-puts the same label.
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                if (currentProject != null) {
                    if (currentProject.getLabel() != null) {
                        jsonObject.put(META_PROJECT_NAME, currentProject.getLabel());
                    }
                    if (currentProject.getLanguage() != null) {
                        jsonObject.put(META_PROJECT_LANGUAGE, currentProject.getLanguage().getName());
                    }
                    if (currentProject.getDescription() != null) {
                        jsonObject.put(META_PROJECT_DESC, currentProject.getDescription());
                    }
                }
                if (currentProject != null) {
                    jsonObject.put(META_PROJECT_NAME, ProjectManager.getInstance().getCurrentProject().getLabel());
                }
                // Null strings are replaced by "" so that these keys are always present, and the
                // boolean flags are always sent.
                jsonObject.put(META_BRANCH, branchName == null ? "" : branchName);
                jsonObject.put(META_ACTIVE, active);
                jsonObject.put(META_APPLY_CONTEXT_TO_CHILDREN, applyContextToChildren);
                jsonObject.put(META_DESC, description == null ? "" : description);
                jsonObject.put(META_CONTEXT_NAME, jobContext == null ? "" : jobContext);
                jsonObject.put(META_JOB_VERSION, jobVersion == null ? "" : jobVersion);
                jsonObject.put(META_REGENERATE, regenerateJobOnChange);
                jsonObject.put(META_EXECUTION_SERVER, executionServer == null ? "" : executionServer);
                jsonObject.put(META_STATIC_ENABLE, statistic);
                jsonObject.put(META_ADD_CODE_STATIC_ENABLE, addStatisCodeEnable);
                jsonObject.put(META_UNKNOEWN_STATE_JOB, onUnknownStateJob == null ? "" : onUnknownStateJob);
            }
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
        return computeMetaUrl(jsonObject);
    }

    /**
     * Returns the JSON object for project branch reference actions. Action, credentials, project
     * label and branch are each added only when non-null, and references only when the list is
     * non-empty.
     */
    protected static JSONObject computeProjectBranchReference(String action, String user, String pass, Project mainProject,
            String targetBranch, List<ProjectReference> projectReferenceList) throws PersistenceException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(META_ACTION, action);
            if (user != null) {
                jsonObject.put(META_AUTH_USER, user);
            }
            if (pass != null) {
                jsonObject.put(META_AUTH_PASS, pass);
            }
            if (mainProject != null) {
                jsonObject.put(META_PROJECT_NAME, mainProject.getLabel());
            }

            if (targetBranch != null) {
                jsonObject.put(META_BRANCH, targetBranch);
            }

            if (projectReferenceList != null && projectReferenceList.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < projectReferenceList.size(); i++) {
                    ProjectReference projectReference = projectReferenceList.get(i);
                    // Each reference becomes "technicalLabel/branch", with commas only between
                    // entries; for example, projects A on main and B on dev give "A/main,B/dev".
                    sb.append(projectReference.getReferencedProject().getTechnicalLabel()).append("/").append(
                            projectReference.getReferencedBranch());
                    if (i + 1 < projectReferenceList.size()) {
                        sb.append(",");
                    }
                }
                jsonObject.put(REFERENCE_PROJECTS, sb);
            }

            return jsonObject;
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Starts from the common credential object and then removes userLogin, so only authUser and
     * authPass identify the caller; the user must be non-null.
     */
    public static String computeArchivaUrl(Action action, User user, String password, String version) throws PersistenceException {
        JSONObject jsonObject = computeMetaUrl(action.toString(), version, user.getLogin(), password);
        jsonObject.remove(META_USER_LOGIN);
        return computeMetaUrl(jsonObject);
    }

    /**
     * Same shape as computeArchivaUrl, with the getArtifactLocation action and a login string
     * instead of a User.
     */
    public static String computeGetArtifactLocationUrl(String version, String userId, String password)
            throws PersistenceException {
        JSONObject jsonObject = computeMetaUrl(Action.getArtifactLocation.toString(), version, userId, password);
        jsonObject.remove(META_USER_LOGIN);
        return computeMetaUrl(jsonObject);
    }

    /**
     * The project name is added only when the label is neither null nor empty, so a license
     * request can go out without any project.
     */
    public static String computeUrlForGetLicense(String action, String version, String login, String password,
            String projectLabel) throws PersistenceException {
        JSONObject jsonObject = computeMetaUrl(action.toString(), version, login, password);
        if (projectLabel != null && !projectLabel.isEmpty()) {
            try {
                jsonObject.put("projectName", projectLabel);
            } catch (JSONException e) {
                throw new PersistenceException(e);
            }
        }
        return computeMetaUrl(jsonObject);
    }

    /**
     * Wraps computeTagUrl, whose project name comes from the current project rather than from a
     * parameter.
     */
    public static String computeCreateTagUrl(Action action, String user, String pass, String source, String target)
            throws PersistenceException {
        JSONObject jsonObject = computeTagUrl(action.toString(), user, pass, source, target);
        return computeMetaUrl(jsonObject);
    }

    /**
     * Encodes the payload from computeProjectBranchReference, including the joined reference list
     * when one is given.
     */
    public static String computeDeleteProjectBranchReference(Action action, String user, String pass, Project mainProject,
            String targetBranch, List<ProjectReference> projectReferenceList) throws PersistenceException {
        JSONObject jsonObject = computeProjectBranchReference(action.toString(), user, pass, mainProject, targetBranch,
                projectReferenceList);
        return computeMetaUrl(jsonObject);
    }

    /**
     * Sends only the action and the credentials.
     */
    public static String computeUrlForgetLibLocation(Action action, String login, String password, String version)
            throws PersistenceException {
        JSONObject jsonObject = computeMetaUrl(action.toString(), version, login, password);
        return computeMetaUrl(jsonObject);
    }

    /**
     * Passes a null version to computeMetaUrl and sends only the action and the credentials.
     */
    public static String computeUpdateRepositoryUrl(Action action, String login, String password) throws PersistenceException {
        JSONObject jsonObject = computeMetaUrl(action.toString(), null, login, password);
        return computeMetaUrl(jsonObject);
    }

    /**
     * Connection timeout from the network configuration, in milliseconds, never negative.
     * 
     * @return the connection timeout
     */
    private static int getTACConnectionTimeout() {
        int connectionTimeout = NetworkConfiguration.getInstance().getConnectionTimeout() * 1000;
        // Multiplying by 1000 treats the configured value as seconds, so 30 becomes 30000. A
        // negative setting becomes 0, which URLConnection treats as an infinite timeout.
        if (connectionTimeout < 0) {
            connectionTimeout = 0;
        }
        return connectionTimeout;
    }

    /**
     * Read timeout from the network configuration, in milliseconds, never negative.
     * 
     * @return the read timeout
     */
    private static int getTACReadTimeout() {
        // Same conversion as the connection timeout: 60 becomes 60000, and a negative value
        // becomes 0, meaning no read timeout.
        int readTimeout = NetworkConfiguration.getInstance().getReadTimeout() * 1000;
        if (readTimeout < 0) {
            readTimeout = 0;
        }
        return readTimeout;
    }
}
