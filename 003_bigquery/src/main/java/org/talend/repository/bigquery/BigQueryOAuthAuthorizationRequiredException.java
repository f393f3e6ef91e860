/*
 * Checked exception carrying the URL a user must open to grant OAuth access to BigQuery, with a
 * fixed message and a getter for the URL.
 */
package org.talend.repository.bigquery;

public class BigQueryOAuthAuthorizationRequiredException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String authorizeUrl;

    public BigQueryOAuthAuthorizationRequiredException(String authorizeUrl) {
        super("OAuth authorization required for BigQuery");
        this.authorizeUrl = authorizeUrl;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }
}
