/*
 * Returns a new TAC or TIC client for a base URL through one lazily created shared factory. Each
 * get call builds a fresh client, so any state a client keeps lives only in that instance.
 */
package org.talend.repository.remoteprovider.rest.request;

import org.talend.repository.remoteprovider.rest.RestException;

public class RequestApiFactory {

    private static RequestApiFactory instance;

    private RequestApiFactory() {
    }

    public static RequestApiFactory getInstance() {
        if (instance == null) {
            instance = new RequestApiFactory();
        }
        return instance;
    }

    public ITacRestApi getTacRestApi(String baseServerUrl) throws RestException {
        return new TacRestApi(baseServerUrl);
    }

    public ITicRestApi getTicRestApi(String baseServerUrl) throws RestException {
        return new TicRestApi(baseServerUrl);
    }

}
