/*
 * Separate subtype of the general exception so callers can catch it on its own; each constructor
 * just delegates, keeping the parent's unwrapping of an InvocationTargetException cause.
 */
package org.talend.repository.bigdataconfigurations.exceptions;

public class BigdataConfigurationsServerException extends BigdataConfigurationsGeneralException {

    private static final long serialVersionUID = 6647421983220700921L;

    public BigdataConfigurationsServerException(String message) {
        super(message);
    }

    public BigdataConfigurationsServerException(Throwable cause) {
        super(cause);
    }

    public BigdataConfigurationsServerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
