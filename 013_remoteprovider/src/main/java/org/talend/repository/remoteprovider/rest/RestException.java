package org.talend.repository.remoteprovider.rest;

/**
 * A failed call to the administration server, with the HTTP code of the answer when there was one, and whether the
 * user cancelled the call.
 */
public class RestException extends Exception {

    private static final long serialVersionUID = 1L;

    private int httpCode;

    private boolean userCanceled;

    public RestException(String message) {
        super(message);
    }

    public RestException(String message, Throwable cause) {
        super(message, cause);
    }

    public RestException(Throwable cause) {
        super(cause);
    }

    public int getHttpCode() {
        return this.httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public boolean isUserCanceled() {
        return this.userCanceled;
    }

    public void setUserCanceled(boolean userCanceled) {
        this.userCanceled = userCanceled;
    }
}
