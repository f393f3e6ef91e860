/*
 * Provides the TIC client. Each request builds a resource URL on the inherited base URL, adds the
 * inherited authorization header, goes out through RestUtil, and is parsed by an inherited result
 * method. On top of the common requests it looks up license keys by project and version, lists
 * projects, fetches studio updates, and caches the library Nexus server answer per instance.
 */
package org.talend.repository.remoteprovider.rest.request;

import java.util.HashMap;
import java.util.Map;

import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.remoteprovider.rest.ITalendRestResponse;
import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.repository.remoteprovider.rest.RestUtil;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONObject;

public class TicRestApi extends AbsCommonRestApi implements ITicRestApi {

    /**
     * The constant names serve as POST body keys for studio updates and are shared with TacRestApi
     * in the same package.
     */
    protected static enum TmcRequestParameters {
        studioVersion,
        projectId
    }

    /**
     * Becomes true only when a fetch succeeds after full logon; after that, the stored answer is
     * returned without a request.
     */
    private boolean isInitLibNexusServer = false;

    private JSONObject libNexusServerResult = null;

    public TicRestApi(String baseServerUrl) throws RestException {
        super(baseServerUrl);
    }

    @Override
    @Deprecated
    public JSONObject getLicenseKey(String userId, String password, String projectLabel) throws RestException {
        // This form has no version, so every call fails and callers must use the four-argument
        // overload.
        throw new RestException("Version parameter is required, please use the other function instead."); //$NON-NLS-1$
    }

    @Override
    public JSONObject getLicenseKey(String userId, String password, String projectLabel, String version) throws RestException {
        // GET URL => /license/project/{name}
        // 1. Prepare request URL
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "license/project"); //$NON-NLS-1$
        // A null or empty label leaves the path at license/project, with no slash added.
        if (projectLabel != null && !projectLabel.isEmpty()) {
            requestUrl += "/"; //$NON-NLS-1$
            requestUrl = RestUtil.createResourceUrl(requestUrl, projectLabel);
        }

        // The version is concatenated as is, so version 8.0 gives ?version=8.0 and a null version
        // sends version=null.
        String queryParameter = RequestParameters.version.toString() + "=" + version; //$NON-NLS-1$
        requestUrl = requestUrl + "?" + queryParameter; //$NON-NLS-1$
        // 2. auth Headers
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);

        // 3. Prepare Request Body.. empty.
        Map<String, Object> requestBodys = null;

        // 4. Do request.
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBodys, RestUtil.RequestType.GET);
        JSONObject jsonObj = getLicenseKeyResult(restResponse);
        return jsonObj;
    }

    /**
     * Same request as in TacRestApi: user id, password, project id and studio version, with the
     * last two POSTed to studio-update.
     */
    @Override
    public JSONObject getStudioUpdates(String userId, String password, String projectId, String studioVersion)
            throws RestException {
        // 1. Prepare request URL
        String requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "studio-update");
        // 2. auth Headers
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);
        // 3. Prepare Request Body
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put(TmcRequestParameters.projectId.toString(), projectId);
        requestBody.put(TmcRequestParameters.studioVersion.toString(), studioVersion);

        // 4. Do request.
        ITalendRestResponse jsonRes = RestUtil.request(requestUrl, requestHeader, requestBody, RestUtil.RequestType.POST);
        JSONObject result = studioUpdatesResult(jsonRes);

        return result;
    }

    @Override
    public JSONArray getProjects(String userId, String password) throws RestException {
        // 1. Prepare request URL
        String requestUrl;
        // Lists projects with a GET to the projects resource with no body; getProjectsResult
        // parses the answer into an array.
        requestUrl = RestUtil.createResourceUrl(getRequestBaseUrl(), "projects"); //$NON-NLS-1$
        // 2. auth Headers
        Map<String, Object> requestHeader = new HashMap<String, Object>();
        addAuthorizationHeader(requestHeader, userId, password);

        // 3. Prepare Request Body.. empty.
        Map<String, Object> requestBodys = null;

        // 4. Do request.
        ITalendRestResponse restResponse = RestUtil.request(requestUrl, requestHeader, requestBodys, RestUtil.RequestType.GET);
        JSONArray jsonObj = getProjectsResult(restResponse);
        return jsonObj;
    }

    @Override
    public JSONObject getLibNexusServer(String userId, String password) throws RestException {
        if (!this.isInitLibNexusServer) {
            boolean fetched = false;
            // fetched becomes true only if the super call returns, so a thrown RestException
            // propagates, leaves the flag false, and the next call tries again.
            try {
                libNexusServerResult = super.getLibNexusServer(userId, password);
                fetched = true;
            } finally {
                // keep the cached result only once the full logon has finished
                if (fetched && ProxyRepositoryFactory.getInstance().isFullLogonFinished()) {
                    isInitLibNexusServer = true;
                }
            }

        }
        return libNexusServerResult;
    }
}
