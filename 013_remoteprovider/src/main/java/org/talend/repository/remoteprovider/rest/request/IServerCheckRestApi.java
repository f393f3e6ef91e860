/*
 * Defines the check that asks a server what kind it is and answers with an EServerType value.
 */
package org.talend.repository.remoteprovider.rest.request;

import org.talend.repository.remoteprovider.rest.RestException;

public interface IServerCheckRestApi {

    public static enum EServerType {

        TAC_SVLT,
        TAC, // TAC Server
        TIC // TIC Server

    }

    EServerType getServerType(String baseUrl, String userId, String password) throws RestException;
}
