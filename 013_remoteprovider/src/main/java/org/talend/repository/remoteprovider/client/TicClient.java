/*
 * Connects to the cloud administration server by building a REST API for the url, and uses it to
 * fetch licence keys.
 */
package org.talend.repository.remoteprovider.client;

import org.talend.commons.exception.ClientException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.repository.remoteprovider.rest.request.ITicRestApi;
import org.talend.repository.remoteprovider.rest.request.RequestApiFactory;
import org.talend.utils.json.JSONObject;

/**
 * Client of the cloud administration server, through its REST API. Remote mode is always offered; the licence key
 * is asked for with the studio version.
 */
public class TicClient extends AbstractClient implements ITicClient {

    public TicClient(String url) throws ClientException {
        // No second value goes to the base client; the REST API is set just below instead.
        super(url, null);
        try {
            // A failure to build the REST API surfaces as a ClientException, so no client is
            // created without one.
            setRestApi(RequestApiFactory.getInstance().getTicRestApi(url));
        } catch (RestException e) {
            throw new ClientException(e);
        }
    }

    @Override
    public boolean isSupportRemoteMode() {
        return true;
    }

    @Override
    public JSONObject getLicenseKey(String user, String password, String projectLabel) throws PersistenceException,
            LoginException {
        try {
            // The cast holds while the REST API is still the one set by the constructor, which
            // asks the factory for a TIC API; the studio version is added to the request.
            return ((ITicRestApi) getRestApi()).getLicenseKey(user, password, projectLabel, getVersion());
        } catch (RestException e) {
            // The HTTP code of the failed request is passed on in the ClientException.
            throw new ClientException(e.getHttpCode(), e);
        }
    }
}
