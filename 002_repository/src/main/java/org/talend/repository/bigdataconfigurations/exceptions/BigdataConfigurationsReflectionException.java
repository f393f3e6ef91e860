/*
 * Subtype that callers can catch apart from other general exceptions; every constructor only
 * delegates to the parent, which unwraps an InvocationTargetException cause.
 */
package org.talend.repository.bigdataconfigurations.exceptions;

public class BigdataConfigurationsReflectionException extends BigdataConfigurationsGeneralException {

    private static final long serialVersionUID = 7048888294801727325L;

    public BigdataConfigurationsReflectionException(String message) {
        super(message);
    }

    public BigdataConfigurationsReflectionException(Throwable cause) {
        super(cause);
    }

    public BigdataConfigurationsReflectionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
