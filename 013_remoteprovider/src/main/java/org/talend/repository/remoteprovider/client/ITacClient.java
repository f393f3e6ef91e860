package org.talend.repository.remoteprovider.client;

/**
 * A client of the on-premises administration server.
 */
public interface ITacClient extends IClient {
}
