package org.talend.repository.model.api.exceptions;

/**
 * 
 * An exception of this type shows to the user the reason that the server could treat the its request
 * 
 */
public class NetworkException extends APIDesignerException {

    private static final long serialVersionUID = 8982748289409981063L;

    /**
     * Keeps the server's text unchanged as the message; APIDesignerException handlers also catch
     * it.
     */
    public NetworkException(String serverMessage) {
        super(serverMessage);
    }
}
