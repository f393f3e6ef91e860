// Stand-in for the host's exception of a failed call to a server, with the HTTP code of the answer when there was one.
package org.talend.commons.exception;

public class ClientException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    private int httpCode;

    public ClientException(Throwable cause) {
        super(cause);
    }

    public ClientException(int httpCode, Throwable cause) {
        super(cause);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return this.httpCode;
    }
}
