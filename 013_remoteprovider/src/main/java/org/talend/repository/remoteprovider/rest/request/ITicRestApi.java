/*
 * Extends the common contract for TIC servers with a license lookup that also requires a version.
 */
package org.talend.repository.remoteprovider.rest.request;

import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONObject;

public interface ITicRestApi extends ICommonRestApi {

    /**
     * TicRestApi sends the version as a query parameter and appends the project label to the path
     * when the label is not empty.
     */
    JSONObject getLicenseKey(String userId, String password, String projectLabel, String version) throws RestException;

    @Override
    JSONObject getStudioUpdates(String baseServerUrl, String token, String appName, String version) throws RestException;

    @Override
    JSONArray getProjects(String baseServerUrl, String userid) throws RestException;

}
