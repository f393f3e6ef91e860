/*
 * Turns a refused request into a RestException whose message is the server's message, keeping the
 * whole business error for callers that need its code.
 */
package org.talend.repository.remoteprovider.client;

import org.talend.repository.remoteprovider.rest.RestException;

/**
 * A request the administration server refused; the message is the server's.
 */
public class ServerException extends RestException {

    private static final long serialVersionUID = 1L;

    private final ServerBusinessError businessError;

    /**
     * businessError must not be null, because its message is read before anything is stored.
     */
    public ServerException(ServerBusinessError businessError) {
        super(businessError.getServerErrorMessage());
        this.businessError = businessError;
    }

    public ServerBusinessError getBusinessError() {
        return this.businessError;
    }
}
