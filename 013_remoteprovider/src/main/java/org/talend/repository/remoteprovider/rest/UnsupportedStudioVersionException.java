/*
 * Reports the server's business error for an unsupported Studio version, passing it unchanged to
 * ServerException.
 */
package org.talend.repository.remoteprovider.rest;

import org.talend.repository.remoteprovider.client.ServerBusinessError;
import org.talend.repository.remoteprovider.client.ServerException;

public class UnsupportedStudioVersionException extends ServerException {

    public UnsupportedStudioVersionException(ServerBusinessError businessError) {
        super(businessError);
    }
}
