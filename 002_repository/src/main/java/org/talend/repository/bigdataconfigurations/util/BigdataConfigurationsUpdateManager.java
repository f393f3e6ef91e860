/*
 * Identifies the type of a connection by comparing its type string with fixed names. A connection
 * that is not a BigdataConfigurationsConnection is never of either type.
 */
package org.talend.repository.bigdataconfigurations.util;

import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

/**
 * Tells the types of big data configurations connections apart.
 */
public final class BigdataConfigurationsUpdateManager {

    private static final String GOOGLECLOUD = "GOOGLECLOUD"; //$NON-NLS-1$

    private static final String KINESIS = "KINESIS"; //$NON-NLS-1$

    private BigdataConfigurationsUpdateManager() {
    }

    public static boolean isGoogleCloud(Connection connection) {
        return isOfType(connection, GOOGLECLOUD);
    }

    public static boolean isKinesis(Connection connection) {
        return isOfType(connection, KINESIS);
    }

    private static boolean isOfType(Connection connection, String type) {
        // instanceof is false for null, and calling equals on the constant handles a null type, so
        // both cases give false without throwing.
        return connection instanceof BigdataConfigurationsConnection
                && type.equals(((BigdataConfigurationsConnection) connection).getType());
    }
}
