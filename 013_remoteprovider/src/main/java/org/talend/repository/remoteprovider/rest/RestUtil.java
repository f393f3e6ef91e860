/*
 * Sends HTTP requests with JSON or form-encoded bodies through HttpURLConnection and turns the
 * replies into text, JSON objects or tokens. The public request overloads serialize a map or
 * JSONArray to a JSON string and hand it to requestWithRetry. That method calls the private
 * request, which opens the connection, writes the body for PUT or POST, and fills a
 * TalendRestResponse with the code, text and status message. When signed on via cloud, a 400 or
 * 401 reply leads to a token refresh or a relogin dialog, then one more attempt with a new
 * Authorization header. getResponseText turns any non-200 reply into an exception, and getToken
 * and refreshToken post form data through requestByEncodeBody and parse the reply into a
 * TokenMode.
 */
package org.talend.repository.remoteprovider.rest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.network.NetworkUtil;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.service.ICloudSignOnService;
import org.talend.repository.model.IRepositoryService;
import org.talend.repository.remoteprovider.client.EServerErrorCode;
import org.talend.repository.remoteprovider.client.ServerBusinessError;
import org.talend.repository.remoteprovider.client.ServerException;
import org.talend.repository.remoteprovider.i18n.Messages;
import org.talend.repository.remoteprovider.rest.request.RequestParameters;
import org.talend.repository.ui.login.connections.network.NetworkConfiguration;
import org.talend.signon.util.SSOClientUtil;
import org.talend.signon.util.TMCRepositoryUtil;
import org.talend.signon.util.TokenMode;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;
import org.talend.utils.ssl.SSLUtils;
import org.talend.utils.string.StringUtilities;

public class RestUtil {

    /**
     * HTTP verbs passed to setRequestMethod by name; of these, only PUT and POST make a request
     * write a body.
     */
    public static enum RequestType {
        GET,
        PUT,
        POST,
        DELETE
    }

    private static final Logger LOGGER = Logger.getLogger(RestUtil.class);

    /**
     * Charset name used in the Content-Type header, to encode the JSON body and to decode every
     * response body.
     */
    public static final String CHARSET = "UTF-8";

    /**
     * Separator that createResourceUrl puts between the parts it joins.
     */
    public static final String SPLITOR = "/";

    /**
     * JSON keys that getResponseText looks for in a non-200 body; the presence of either one turns
     * the reply into a ServerException carrying a business error.
     */
    public static final String KEY_BUSINESS_CODE = "errorCode";

    public static final String KEY_BUSINESS_MESSAGE = "errorMessage";

    /**
     * String error key.
     */
    protected static final String KEY_ERROR = "error";

    /**
     * Returns the body only for a 200 reply; any other code is raised as the exception built by
     * getResponseText, so callers never see a non-200 body here.
     */
    public static String getResponse(String url, Map<String, Object> requestHeaders, Map<String, Object> requestBodys,
            RequestType method) throws RestException {
        ITalendRestResponse response = request(url, requestHeaders, requestBodys, method);
        return getResponseText(response);
    }

    /**
     * A null map sends an empty string, while an empty map goes through buildJsonObject and sends
     * "{}". JSON build failures are wrapped in RestException before any connection is made.
     */
    public static ITalendRestResponse request(String url, Map<String, Object> requestHeaders,
            Map<String, Object> requestBodys, RequestType method) throws RestException {
        String requestString = "";
        if (requestBodys != null) {
            try {
                JSONObject requestBody = buildJsonObject(requestBodys);
                if (requestBody != null) {
                    requestString = requestBody.toString();
                }
            } catch (JSONException e) {
                throw new RestException(e);
            }
        }

        return requestWithRetry(url, requestHeaders, requestString, method);

    }

    /**
     * Same flow as the map overload, but the array's toString is the payload; a null array sends
     * an empty string.
     */
    public static ITalendRestResponse request(String url, Map<String, Object> requestHeaders, JSONArray requestBodys,
            RequestType method) throws RestException {
        String requestString = "";
        if (requestBodys != null) {
            requestString = requestBodys.toString();
        }
        return requestWithRetry(url, requestHeaders, requestString, method);
    }

    /**
     * The first attempt's RestException is kept and rethrown unless a cloud sign-on reply of 400
     * or 401 came back, which only happens when the first attempt succeeded. At most one retry is
     * made. If the refresh fails and the relogin dialog is already open or is declined, the
     * original 400/401 response is returned unchanged. A retried reply is returned as is, even if
     * it is again 400 or 401.
     */
    private static ITalendRestResponse requestWithRetry(String url, Map<String, Object> requestHeaders, String requestString,
            RequestType method) throws RestException {
        boolean isSignViaCloud = false;
        // ICloudSignOnService.get() may return null, so it is checked before isSignViaCloud is
        // called.
        if (ICloudSignOnService.get() != null && ICloudSignOnService.get().isSignViaCloud()) {
            isSignViaCloud = true;
        }
        ITalendRestResponse response = null;
        RestException error = null;
        try {
            response = request(url, requestHeaders, requestString, method);
        } catch (RestException ex) {
            // exception can be thrown in middle of request. the request executed or not
            error = ex;
        }
        // 401 unauthorized or 400 bad request: refresh the token and try again
        if (isSignViaCloud && response != null &&
                (401 == response.getServerCode()
                        || 400 == response.getServerCode())) {
            // refreshSSOToken reports failures as false instead of throwing, so a failed refresh
            // falls through to the relogin dialog.
            if (refreshSSOToken()) {
                response = requestUseRefreshedToken(url, requestHeaders, requestString, method);
            } else {
                // Skips opening a second dialog while one is already running; in that case the
                // 400/401 response goes back to the caller.
                if (!ICloudSignOnService.get().isReloginDialogRunning()) {
                    boolean loginResult = ICloudSignOnService.get().showReloginDialog();
                    if (loginResult) {
                        response = requestUseRefreshedToken(url, requestHeaders, requestString, method);
                    }
                }
            }
        } else {
            if (error != null) {
                throw error;
            }
        }
        return response;
    }

    /**
     * The caller's header map is changed in place, so it keeps the new Authorization value after
     * this call returns.
     */
    private static ITalendRestResponse requestUseRefreshedToken(String url, Map<String, Object> requestHeaders,
            String requestString, RequestType method) throws RestException {
        updateRequestHeadersUserLatestToken(requestHeaders);
        return request(url, requestHeaders, requestString, method);
    }

    /**
     * Any exception from the sign-on service is passed to ExceptionHandler and reported as false.
     */
    private static boolean refreshSSOToken() {
        boolean result = false;
        try {
            result = ICloudSignOnService.get().refreshToken();
        } catch (Exception ex) {
            ExceptionHandler.process(ex);
        }
        return result;
    }

    /**
     * The header map must be non-null and mutable. A null map, or a missing latest token, raises
     * an exception here, which is wrapped in RestException and ends the retry.
     */
    private static void updateRequestHeadersUserLatestToken(Map<String, Object> requestHeaders) throws RestException {
        try {
            requestHeaders.put(RequestParameters.Authorization.toString(),
                    "Bearer " + ICloudSignOnService.get().getLatestToken().getAccessToken());
        } catch (Exception ex) {
            throw new RestException(ex);
        }

    }

    /**
     * Performs one HTTP exchange and returns a response for any status code. Only setup, I/O or
     * URL failures throw, after the user has had a chance to retry in UI mode.
     */
    private static ITalendRestResponse request(String url, Map<String, Object> requestHeaders, String request,
            RequestType method) throws RestException {
        Authenticator defaultAuth = null;
        HttpURLConnection con = null;
        OutputStream requestBodyStream = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        TalendRestResponse response = null;
        try {
            try {
                // Saves the current default Authenticator before loadAuthenticator replaces it.
                // The finally block restores it, so the replacement lasts only for this call.
                defaultAuth = NetworkUtil.getDefaultAuthenticator();
                NetworkUtil.loadAuthenticator();

                // GET and DELETE never write a body, even when request is non-empty.
                boolean hasRequestBody = RequestType.PUT == method || RequestType.POST == method;

                URL resourceUrl = encodeUrl(url);
                if (url.toLowerCase().startsWith("https:")) { //$NON-NLS-1$
                    String userDir = Platform.getInstallLocation().getURL().getPath();
                    SSLSocketFactory socketFactory = SSLUtils.getInstance(userDir).getSSLContext().getSocketFactory();
                    HttpsURLConnection sslCon = (HttpsURLConnection) resourceUrl.openConnection();
                    con = sslCon;
                    sslCon.setSSLSocketFactory(socketFactory);
                    sslCon.setHostnameVerifier(SSLUtils.getInstance(userDir).getHostnameVerifier());
                } else {
                    con = (HttpURLConnection) resourceUrl.openConnection();
                }

                // Both timeouts come from NetworkConfiguration in seconds and are turned into
                // milliseconds; for example, a value of 30 becomes 30000.
                int connectionTimeout = getClientConnectionTimeout();
                con.setConnectTimeout(connectionTimeout);

                int readTimeout = getClientReadTimeout();
                con.setReadTimeout(readTimeout);

                con.setRequestMethod(method.toString());
                // Set before the caller's headers, so a caller entry with the same key replaces
                // this value. A null header value is passed through as null.
                con.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
                if (requestHeaders != null && !requestHeaders.isEmpty()) {
                    for (Map.Entry<String, Object> requestHeader : requestHeaders.entrySet()) {
                        String key = requestHeader.getKey();
                        Object obj = requestHeader.getValue();
                        String value = null;
                        if (obj != null) {
                            value = obj.toString();
                        }
                        con.setRequestProperty(key, value);
                    }
                }
                // setDoOutput has to be called before connect; the body is then written to the
                // open connection.
                con.setDoOutput(hasRequestBody);
                con.connect();
                if (hasRequestBody) {
                    requestBodyStream = con.getOutputStream();
                    requestBodyStream.write(request.getBytes(CHARSET));
                    requestBodyStream.flush();
                }

                // read data
                response = new TalendRestResponse();
                // getResponseCode completes the exchange and blocks until the status line arrives
                // or the read timeout ends.
                response.setServerCode(con.getResponseCode());

                // Codes below 400 are read from the input stream, and 400 or above from the error
                // stream. The error stream can be null, which leaves responseText null.
                if (response.getServerCode() < 400) {
                    inputStream = con.getInputStream();
                } else {
                    // may no error stream for 401
                    inputStream = con.getErrorStream();
                }

                if (inputStream != null) {
                    StringBuffer strBuffer = new StringBuffer();
                    inputStreamReader = new InputStreamReader(inputStream, CHARSET);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    String line = ""; //$NON-NLS-1$
                    // Empty lines are skipped and line breaks are dropped. For example,
                    // "a\nb\n\nc" becomes "abc".
                    while ((line = bufferedReader.readLine()) != null) {
                        if (!line.isEmpty()) {
                            strBuffer.append(line);
                        }
                    }
                    response.setResponseText(strBuffer.toString());
                }
                // The status message is kept for every code other than 200, including other 2xx
                // codes, so getResponseText can use it for 403 and unknown codes.
                if (response.getServerCode() != 200) {
                    response.setServerMessage(con.getResponseMessage());
                }
            } catch (Exception e) {
                // In UI mode with IRepositoryService registered, the user is asked whether to
                // retry. Yes reruns the whole request recursively with the same arguments, and no
                // marks the exception as user-canceled. In headless mode the flag stays false and
                // no prompt appears.
                boolean userCanceled = false;

                // try to auto resolve the problem
                if (!CommonsPlugin.isHeadless()
                        && GlobalServiceRegister.getDefault().isServiceRegistered(IRepositoryService.class)) {
                    IRepositoryService service = GlobalServiceRegister.getDefault()
                            .getService(IRepositoryService.class);
                    boolean retry = service.askRetryForNetworkIssue(e);

                    // retry to connect
                    userCanceled = !retry;
                    if (retry) {
                        return request(url, requestHeaders, request, method);
                    }
                }

                // meanwhile use book type exception to distinguish the canceling
                RestException re = null;
                // A RestException, for example from encodeUrl, passes through unchanged. Connect
                // failures and timeouts get localized messages, and anything else is wrapped.
                if (e instanceof RestException) {
                    re = (RestException) e;
                } else if (e instanceof ConnectException) {
                    re = new RestException(Messages.getString("AbsCommonRestApi.business.error.message.cannotConnect"), e); //$NON-NLS-1$
                } else if (e instanceof SocketTimeoutException) {
                    // A timeout with a blank message uses a default localized reason; the reason
                    // and url are both filled into the details message.
                    String reason = e.getMessage();
                    if (reason == null || reason.trim().isEmpty()) {
                        reason = Messages.getString("AbsCommonRestApi.business.error.message.timeout.reason"); //$NON-NLS-1$
                    }
                    re = new RestException(Messages.getString("AbsCommonRestApi.business.error.message.timeout.details", reason, //$NON-NLS-1$
                            url), e);
                } else {
                    re = new RestException(e);
                }
                // Lets callers tell a retry the user declined apart from a plain network failure.
                re.setUserCanceled(userCanceled);

                throw re;
            }

            return response;
        } finally {
            // Runs even on failure. It restores null when no default Authenticator existed before.
            Authenticator.setDefault(defaultAuth);

            // Each close has its own try, so a failure on one stream still lets the later ones
            // close and the connection disconnect; errors go to ExceptionHandler.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

            if (requestBodyStream != null) {
                try {
                    requestBodyStream.close();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
            boolean isSignViaCloud = false;
            if (ICloudSignOnService.get() != null && ICloudSignOnService.get().isSignViaCloud()) {
                isSignViaCloud = true;
            }
            // Logs only when RestLogUtil is enabled and the user is signed on via cloud. response
            // is null here when the call failed before a status was read.
            if (RestLogUtil.isLogEnabled() && isSignViaCloud) {
                RestLogUtil.printRequestData(url, requestHeaders, request, method, response);
            }
        }
    }

    /**
     * For a 200 reply this returns the body text, which may be null when no stream was read. For
     * example, a 500 reply with body {"errorCode":"X","errorMessage":"m"}, where X is not an
     * EServerErrorCode, throws a ServerException with a null code and a localized message built
     * from "m" and "X". Bodies that are not JSON, or lack both keys, fall back to the HTTP code
     * rules below. Every thrown exception carries the HTTP code.
     */
    public static String getResponseText(ITalendRestResponse restResponse) throws RestException {
        String result = null;
        try {
            // Notice, even if the return string is not null, the error code is
            // !=200, but have message need show, we also throw exception.
            int responseCode = restResponse.getServerCode();
            if (200 != responseCode) {
                RestException re = null;

                // check the response message
                String responseErrorMessage = restResponse.getResponseText();
                if (responseErrorMessage != null && !responseErrorMessage.isEmpty()) {
                    try {
                        // parse response
                        JSONObject jsonObj = new JSONObject(responseErrorMessage);

                        boolean hasCode = jsonObj.has(KEY_BUSINESS_CODE);
                        boolean hasMessage = jsonObj.has(KEY_BUSINESS_MESSAGE);
                        // With only errorMessage present the code stays null and the message is
                        // used as is. With only errorCode present, optString yields an empty
                        // message.
                        if (hasCode || hasMessage) {
                            // very sure code / message data start
                            String codeString = jsonObj.optString(KEY_BUSINESS_CODE);
                            String msg = jsonObj.optString(KEY_BUSINESS_MESSAGE);

                            EServerErrorCode errorCode = null;

                            // parse business error code
                            if (hasCode) {
                                errorCode = EServerErrorCode.getErrorFromCode(codeString);

                                if (errorCode == null) {
                                    // unknow error code
                                    msg = Messages.getString("AbsCommonRestApi.business.error.message", msg, codeString); //$NON-NLS-1$
                                }
                            }

                            ServerBusinessError businessError = new ServerBusinessError();
                            businessError.setServerErrorCode(errorCode);
                            businessError.setServerErrorMessage(msg);

                            re = new ServerException(businessError);
                        }

                        // should <code, message> response, if no, just ignore
                    } catch (Exception e) {
                        // server response data if not as a standard JSON, then should not be read
                    }
                }

                // none of business info found, show the error code
                if (re == null) {
                    // 401 and 404 use fixed localized texts. 403 and all other codes use the
                    // server's status message, or a localized default when it is empty.
                    if (401 == responseCode) {
                        re = new RestException(Messages.getString("AbsCommonRestApi.business.error.message.unauthorized.check")); //$NON-NLS-1$
                    } else if (404 == responseCode) {
                        re = new RestException(Messages.getString("AbsCommonRestApi.business.error.message.notFound")); //$NON-NLS-1$
                    } else if (403 == responseCode) {
                        String serverMessage = restResponse.getServerMessage();
                        if (StringUtils.isEmpty(serverMessage)) {
                            serverMessage = Messages.getString("AbsCommonRestApi.business.error.message.forbidden"); //$NON-NLS-1$
                        }
                        re = new RestException(serverMessage);
                    } else {
                        String serverMessage = restResponse.getServerMessage();
                        if (StringUtils.isEmpty(serverMessage)) {
                            serverMessage = Messages.getString("AbsCommonRestApi.business.error.empty"); //$NON-NLS-1$
                        }
                        re = new RestException(serverMessage);
                    }
                }

                // Applies to both ServerException and plain RestException, since both are handled
                // as RestException here.
                re.setHttpCode(responseCode);
                throw re;
            }

            result = restResponse.getResponseText();
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }
        return result;
    }

    /**
     * Builds Json object.
     * 
     * @param requestBodys
     * 
     * @return {@code JSONobject}
     * 
     * @throws JSONException
     * @throws RestException
     */
    private static JSONObject buildJsonObject(Map<String, Object> requestBodys) throws JSONException, RestException {
        // A null or empty map gives an empty object, so the request body becomes "{}". Values are
        // stored as JSONObject.put receives them, and failures surface as JSONException.
        JSONObject jsonObj = new JSONObject();
        if (requestBodys != null && !requestBodys.isEmpty()) {
            for (Map.Entry<String, Object> requestBody : requestBodys.entrySet()) {
                String key = requestBody.getKey();
                Object value = requestBody.getValue();
                jsonObj.put(key, value);
            }
        } else {
            return jsonObj;
        }
        return jsonObj;
    }

    /**
     * 
     * create a url which consists of prefixed url(e.g server url, port, version) resource name, param
     * 
     * @param strs
     * the strings in url
     * 
     * @return the complete resource url {@code String}
     */
    public static String createResourceUrl(String... strs) {
        if (strs != null && strs.length > 0) {
            String strcat = "";
            for (String str : strs) {
                String newStr;
                if (str == null) {
                    newStr = "http://null";
                } else {
                    // remove starting and ending splitor
                    newStr = StringUtilities.removeStartingString(str, SPLITOR);
                    newStr = StringUtilities.removeEndingString(newStr, SPLITOR);
                }

                if (strcat.isEmpty()) {
                    strcat = newStr;
                } else {
                    strcat = strcat + SPLITOR + newStr;
                }
            }
            return strcat;
        }
        return null;
    }

    /**
     * Seconds are turned into milliseconds, and a negative result is raised to 0, which
     * HttpURLConnection treats as no timeout.
     */
    private static int getClientConnectionTimeout() {
        int connectionTimeout = NetworkConfiguration.getInstance().getConnectionTimeout() * 1000;

        if (connectionTimeout < 0) {
            connectionTimeout = 0;
        }
        return connectionTimeout;
    }

    private static int getClientReadTimeout() {
        int readTimeout = NetworkConfiguration.getInstance().getReadTimeout() * 1000;

        if (readTimeout < 0) {
            readTimeout = 0;
        }
        return readTimeout;
    }

    /**
     * Any failure from NetworkUtil.encodeUrl becomes a RestException, which the request catch
     * blocks pass through unchanged.
     */
    private static URL encodeUrl(String urlStr) throws RestException {
        try {
            return NetworkUtil.encodeUrl(urlStr);
        } catch (Exception e) {
            throw new RestException(e);
        }
    }

    /**
     * Declared synchronized on RestUtil, so only one such call runs at a time across threads.
     * Unlike request, it sets no Content-Type of its own, form-encodes the body map, and uses the
     * connection timeout for reads too. It also calls no connect, offers no retry prompt and makes
     * no token refresh. Non-200 replies are returned, not thrown.
     */
    public static synchronized ITalendRestResponse requestByEncodeBody(String url, Map<String, Object> requestHeaders,
            Map<String, Object> requestBody, RequestType method) throws RestException {
        Authenticator defaultAuth = null;
        HttpURLConnection con = null;
        OutputStream requestBodyStream = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        TalendRestResponse response = null;

        try {
            try {
                defaultAuth = NetworkUtil.getDefaultAuthenticator();
                NetworkUtil.loadAuthenticator();

                boolean hasRequestBody = RequestType.PUT == method || RequestType.POST == method;

                URL resourceUrl = encodeUrl(url);
                if (url.toLowerCase().startsWith("https:")) { //$NON-NLS-1$
                    String userDir = Platform.getInstallLocation().getURL().getPath();
                    SSLSocketFactory socketFactory = SSLUtils.getInstance(userDir).getSSLContext().getSocketFactory();
                    HttpsURLConnection sslCon = (HttpsURLConnection) resourceUrl.openConnection();
                    con = sslCon;
                    sslCon.setSSLSocketFactory(socketFactory);
                    sslCon.setHostnameVerifier(SSLUtils.getInstance(userDir).getHostnameVerifier());
                } else {
                    con = (HttpURLConnection) resourceUrl.openConnection();
                }
                int timeout = getClientConnectionTimeout();
                con.setConnectTimeout(timeout);
                con.setReadTimeout(timeout);
                con.setRequestMethod(method.toString());
                if (requestHeaders != null && !requestHeaders.isEmpty()) {
                    for (Map.Entry<String, Object> requestHeader : requestHeaders.entrySet()) {
                        String key = requestHeader.getKey();
                        Object obj = requestHeader.getValue();
                        String value = null;
                        if (obj != null) {
                            value = obj.toString();
                        }
                        con.setRequestProperty(key, value);
                    }
                }
                con.setDoOutput(hasRequestBody);
                // getOutputStream opens the connection here; for GET and DELETE, getResponseCode
                // opens it instead.
                if (hasRequestBody) {
                    requestBodyStream = con.getOutputStream();
                    // For PUT and POST the body map must be non-null. A null map fails inside
                    // getParamsByte and is wrapped in RestException by the generic catch.
                    requestBodyStream.write(getParamsByte(requestBody));
                    requestBodyStream.flush();
                }

                // read data
                response = new TalendRestResponse();
                response.setServerCode(con.getResponseCode());

                if (response.getServerCode() < 400) {
                    inputStream = con.getInputStream();
                } else {
                    // may no error stream for 401
                    inputStream = con.getErrorStream();
                }

                if (inputStream != null) {
                    inputStreamReader = new InputStreamReader(inputStream, CHARSET);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuffer strBuffer = new StringBuffer();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        if (!line.isEmpty()) {
                            strBuffer.append(line);
                        }
                    }
                    response.setResponseText(strBuffer.toString());
                }
                if (response.getServerCode() != 200) {
                    response.setServerMessage(con.getResponseMessage());
                }
            } catch (RestException e) {
                throw e;
            } catch (ConnectException e) {
                RestException re = new RestException(
                        "Can't connect to server, please check the host name, ip address and port, or check your network settings.", //$NON-NLS-1$
                        e);

                throw re;
            } catch (SocketTimeoutException e) {
                RestException re = new RestException(
                        "Connect to server timeout, you can change the timeout value in studio performance preference.", //$NON-NLS-1$
                        e);
                throw re;
            } catch (Exception e) {
                RestException re = new RestException(e);

                throw re;
            }
        } finally {
            Authenticator.setDefault(defaultAuth);

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

            if (requestBodyStream != null) {
                try {
                    requestBodyStream.close();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
            boolean isSignViaCloud = false;
            if (ICloudSignOnService.get() != null && ICloudSignOnService.get().isSignViaCloud()) {
                isSignViaCloud = true;
            }
            if (RestLogUtil.isLogEnabled() && isSignViaCloud) {
                // Logs the body map rather than its encoded form.
                RestLogUtil.printRequestData(url, requestHeaders, requestBody, method, response);
            }

        }
        return response;
    }

    /**
     * Builds an application/x-www-form-urlencoded string with URLEncoder, in the map's iteration
     * order. For example, {grant_type=refresh_token, client_id=a b} gives
     * "grant_type=refresh_token&client_id=a+b". Null values become "null" through String.valueOf,
     * and an empty map gives zero bytes.
     */
    private static byte[] getParamsByte(Map<String, Object> params) throws UnsupportedEncodingException {
        byte[] result = null;
        StringBuilder postData = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (postData.length() != 0) {
                postData.append('&');
            }
            postData.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8.name()));
            postData.append('=');
            postData.append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8.name()));
        }
        result = postData.toString().getBytes(StandardCharsets.UTF_8);
        return result;
    }

    /**
     * Gets access token response.
     * 
     * @param {@link ITalendRestResponse} restResponse
     * 
     * @return response {@link JSONObject}
     * 
     * @throws RestException
     */
    protected static JSONObject getAccessTokenResult(ITalendRestResponse restResponse) throws RestException {
        // A non-200 reply throws from getResponseText before any parsing. A 200 body is parsed by
        // getJsonObject, which also rejects bodies with an "error" key.
        JSONObject result = null;

        try {
            String responseText = getResponseText(restResponse);
            result = getJsonObject(responseText);
        } catch (RestException restExp) {
            throw restExp;
        } catch (Exception e) {
            throw new RestException(e);
        }

        return result;
    }

    /**
     * Gets {@link JSONObject} from response text, may throw proper exception if need.
     * 
     * @param responseText
     *
     * @return result
     *
     * @throws RestException
     */
    protected static JSONObject getJsonObject(String responseText) throws RestException {
        // Null or empty text gives an empty object. A body holding an "error" key throws a
        // RestException whose message is that value, even on HTTP 200. Invalid JSON is wrapped in
        // RestException.
        JSONObject result = null;
        try {
            if (responseText != null && !responseText.isEmpty()) {
                result = deserializeJsonObject(responseText);
            } else {
                result = new JSONObject();
            }
            // check the error in the result
            if (result.has(KEY_ERROR)) {
                throw new RestException(result.getString(KEY_ERROR));
            }
        } catch (JSONException e) {
            throw new RestException(e);
        }
        return result;
    }

    /**
     * Gets {@link JSONObject} from XMI string.
     * 
     * @param {@code String} xmi
     * 
     * @return {@code JSONObject}
     * 
     * @throws JSONException
     */
    protected static JSONObject deserializeJsonObject(String xmi) throws JSONException {
        // Throws JSONException when the text is not a valid JSON object.
        return new JSONObject(new String(xmi));
    }

    /**
     * Get token by authorization code.
     * 
     * @param authCode, codeVerifier, dataCenter
     *
     * @return TokenMode
     *
     * @throws Exception
     */
    public static TokenMode getToken(String authCode, String codeVerifier, String dataCenter) throws Exception {
        // submit request body
        String requestUrl = createResourceUrl(TMCRepositoryUtil.getTokenURL(dataCenter));
        // request header
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        // requestByEncodeBody adds no Content-Type itself, so this entry is the only one sent.
        requestHeader.put("content-type", "application/x-www-form-urlencoded");
        Map<String, Object> requestBodys = new HashMap<String, Object>();
        // Fields of an OAuth 2.0 authorization-code grant: the code is exchanged along with the
        // PKCE verifier and the same redirect URL, both chosen by data center.
        requestBodys.put("grant_type", "authorization_code");
        requestBodys.put("client_id", SSOClientUtil.getInstance().getClientID());
        requestBodys.put("code_verifier", codeVerifier);
        requestBodys.put("code", authCode);
        requestBodys.put("redirect_uri", TMCRepositoryUtil.getRedirectURL(dataCenter));
        if (RestLogUtil.isLogEnabled()) {
            LOGGER.info("Fetching token by authorization code.");
        }
        // Goes through requestByEncodeBody, not requestWithRetry, so a 401 here triggers no token
        // refresh or relogin dialog.
        ITalendRestResponse restResponse = requestByEncodeBody(requestUrl, requestHeader, requestBodys, RequestType.POST);

        JSONObject jsonObj = null;
        try {
            jsonObj = getAccessTokenResult(restResponse);
        } catch (Exception ex) {
            throw ex;
        }
        // The data center is passed along so the TokenMode keeps it for later refreshes.
        return TokenMode.parseFromJson(jsonObj.toString(), dataCenter);

    }

    /**
     * Refresh token.
     * 
     * @param token
     *
     * @return TokenMode
     *
     * @throws Exception
     */
    public static TokenMode refreshToken(TokenMode token) throws Exception {
        // submit request body
        String requestUrl = createResourceUrl(TMCRepositoryUtil.getTokenURL(token.getDataCenter()));
        // request header
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        // Same form-encoded content type as getToken, since requestByEncodeBody sets none.
        requestHeader.put("content-type", "application/x-www-form-urlencoded");
        Map<String, Object> requestBodys = new HashMap<String, Object>();
        // OAuth 2.0 refresh grant: only the client id and the old refresh token are sent. The old
        // token's data center picks the token URL and is copied into the new TokenMode.
        requestBodys.put("grant_type", "refresh_token");
        requestBodys.put("client_id", SSOClientUtil.getInstance().getClientID());
        requestBodys.put("refresh_token", token.getRefreshToken());
        if (RestLogUtil.isLogEnabled()) {
            LOGGER.info("Refreshing new token.");
        }
        // No retry or refresh on failure; a non-200 reply is raised by getAccessTokenResult.
        ITalendRestResponse restResponse = requestByEncodeBody(requestUrl, requestHeader, requestBodys, RequestType.POST);

        JSONObject jsonObj = null;
        try {
            jsonObj = getAccessTokenResult(restResponse);
        } catch (Exception ex) {
            throw ex;
        }
        return TokenMode.parseFromJson(jsonObj.toString(), token.getDataCenter());

    }

}
