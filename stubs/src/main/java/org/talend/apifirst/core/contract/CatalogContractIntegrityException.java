// Stand-in for the host's failure of a Catalog contract check against its provenance metadata.
package org.talend.apifirst.core.contract;

public class CatalogContractIntegrityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CatalogContractIntegrityException(String message) {
        super(message);
    }

    public CatalogContractIntegrityException(String message, Throwable cause) {
        super(message, cause);
    }
}
