/*
 * Checked exception for errors in this plugin; the constructors that take a cause unwrap an
 * InvocationTargetException so the reflectively invoked method's own failure becomes the cause.
 */
package org.talend.repository.bigdataconfigurations.exceptions;

import java.lang.reflect.InvocationTargetException;

public class BigdataConfigurationsGeneralException extends Exception {

    private static final long serialVersionUID = 6667621960220700921L;

    public BigdataConfigurationsGeneralException(String message) {
        super(message);
    }

    public BigdataConfigurationsGeneralException(Throwable cause) {
        // Only one level is unwrapped, and an InvocationTargetException with no inner cause leaves
        // this exception with a null cause.
        super(cause instanceof InvocationTargetException ? cause.getCause() : cause);
    }

    public BigdataConfigurationsGeneralException(String msg, Throwable cause) {
        super(msg, cause instanceof InvocationTargetException ? cause.getCause() : cause);
    }
}
