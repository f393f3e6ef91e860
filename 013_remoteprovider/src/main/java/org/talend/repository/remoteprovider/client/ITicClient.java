package org.talend.repository.remoteprovider.client;

/**
 * A client of the cloud administration server.
 */
public interface ITicClient extends IClient {
}
