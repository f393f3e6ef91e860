/*
 * Lists the four kinds of Git credential provider a client may report.
 */
package org.talend.repository.remoteprovider.client;

public enum GitCredentialProviderType {
    Custom,
    EGit,
    Custom_EGit,
    AWS_CODE_COMMIT
}
