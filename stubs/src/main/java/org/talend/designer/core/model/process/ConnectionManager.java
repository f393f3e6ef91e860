// Stand-in for the host's rules of links between nodes: a link may go from a source to a target when both
// are different nodes, the source has the connector and neither end has reached the connector's most links.
package org.talend.designer.core.model.process;

import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.INodeConnector;

public final class ConnectionManager {

    private ConnectionManager() {
    }

    /** Whether the link named connectionName may leave newSource (instead of oldSource) for target. */
    public static boolean canConnectToSource(INode oldSource, INode newSource, INode target, EConnectionType lineStyle,
            String connectorName, String connectionName) {
        if (newSource == null || target == null || newSource == target) {
            return false;
        }
        INodeConnector connector = newSource.getConnectorFromName(connectorName);
        if (connector == null) {
            return false;
        }
        return underLimit(connector.getMaxLinkOutput(), newSource, lineStyle, connectionName, true);
    }

    /** Whether the link named connectionName may come into newTarget (instead of oldTarget) from source. */
    public static boolean canConnectToTarget(INode source, INode oldTarget, INode newTarget, EConnectionType lineStyle,
            String connectorName, String connectionName) {
        if (source == null || newTarget == null || source == newTarget) {
            return false;
        }
        INodeConnector connector = newTarget.getConnectorFromName(connectorName);
        int max = connector == null ? -1 : connector.getMaxLinkInput();
        return underLimit(max, newTarget, lineStyle, connectionName, false);
    }

    private static boolean underLimit(int max, INode node, EConnectionType lineStyle, String connectionName, boolean out) {
        if (max == -1) {
            return true;
        }
        int count = 0;
        for (IConnection connection : out ? node.getOutgoingConnections(lineStyle) : node.getIncomingConnections(lineStyle)) {
            if (connectionName == null || !connectionName.equals(connection.getName())) {
                count++;
            }
        }
        return count < max;
    }
}
