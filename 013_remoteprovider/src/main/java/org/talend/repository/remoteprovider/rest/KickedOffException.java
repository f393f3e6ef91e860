/*
 * Server exception subtype that only hands its ServerBusinessError straight to the ServerException
 * constructor.
 */
package org.talend.repository.remoteprovider.rest;

import org.talend.repository.remoteprovider.client.ServerBusinessError;
import org.talend.repository.remoteprovider.client.ServerException;

public class KickedOffException extends ServerException {

    public KickedOffException(ServerBusinessError businessError) {
        super(businessError);
    }

}
