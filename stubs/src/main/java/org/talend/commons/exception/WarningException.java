// Stand-in for the host's warning exception: a problem that is only worth a warning.
package org.talend.commons.exception;

public class WarningException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    public WarningException(String message) {
        super(message);
    }
}
