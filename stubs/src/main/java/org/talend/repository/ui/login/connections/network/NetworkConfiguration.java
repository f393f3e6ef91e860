// Stand-in for the host's network settings of the login: the connection and read time-outs in seconds, from the
// system properties network.connectionTimeout and network.readTimeout (0, no time-out, by default).
package org.talend.repository.ui.login.connections.network;

public class NetworkConfiguration {

    private static final NetworkConfiguration INSTANCE = new NetworkConfiguration();

    public static NetworkConfiguration getInstance() {
        return INSTANCE;
    }

    public int getConnectionTimeout() {
        return Integer.getInteger("network.connectionTimeout", 0); //$NON-NLS-1$
    }

    public int getReadTimeout() {
        return Integer.getInteger("network.readTimeout", 0); //$NON-NLS-1$
    }
}
