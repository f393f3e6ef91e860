package org.talend.repository.model.api.exceptions;

/**
 * 
 * An exception of this type shows to the user why the license to use API Designer is not related to the profile
 * 
 */
public class LicenceException extends APIDesignerException {

    private static final long serialVersionUID = 3920204383862187208L;

    /**
     * Keeps the server's text unchanged as the exception message.
     */
    public LicenceException(String serverMessage) {
        super(serverMessage);
    }

}
