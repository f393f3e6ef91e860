package org.talend.repository.model;

/**
 *
 * This enumerate identifies all the ApiVersion in the backend application "api designer" .
 * 
 */
public enum APIVersion {
    OAS_SWAGGER_2("OAS_SWAGGER_2"), //$NON-NLS-1$
    OAS_3("OAS_3"); //$NON-NLS-1$

    /**
     * Holds the same text as the constant's name, so getApiVersion() equals name().
     */
    private String apiVersion;

    APIVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }
}
