/*
 * Provides the TAC client, which inherits the common requests and overrides only the studio-update
 * lookup and the project listing.
 */
package org.talend.repository.remoteprovider.rest.request;

import java.util.HashMap;
import java.util.Map;

import org.talend.repository.remoteprovider.rest.ITalendRestResponse;
import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.repository.remoteprovider.rest.RestUtil;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONObject;

public class TacRestApi extends AbsCommonRestApi implements ITacRestApi {

    public TacRestApi(String baseServerUrl) throws RestException {
        super(baseServerUrl);
    }

    /**
     * Reads the four strings as user id, password, project id and studio version. The last two go
     * into the POST body under TicRestApi's TmcRequestParameters names, projectId and
     * studioVersion, and studioUpdatesResult turns the response into JSON.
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
        requestBody.put(TicRestApi.TmcRequestParameters.projectId.toString(), projectId);
        requestBody.put(TicRestApi.TmcRequestParameters.studioVersion.toString(), studioVersion);

        // 4. Do request.
        ITalendRestResponse jsonRes = RestUtil.request(requestUrl, requestHeader, requestBody, RestUtil.RequestType.POST);
        JSONObject result = studioUpdatesResult(jsonRes);

        return result;
    }

    /**
     * Always returns null without sending a request, so a caller that reaches TAC through
     * getProjects must handle a null array.
     */
    @Override
    public JSONArray getProjects(String userId, String password) throws RestException {
        return null;
    }

}
