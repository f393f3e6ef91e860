// Stand-in for the SAP connector library (over SAP JCo, not served): a failure of the SAP system or of a call to it.
package org.talend.sap.exception;

public class SAPException extends Exception {

    private static final long serialVersionUID = 1L;

    public SAPException(String message) {
        super(message);
    }

    public SAPException(String message, Throwable cause) {
        super(message, cause);
    }
}
