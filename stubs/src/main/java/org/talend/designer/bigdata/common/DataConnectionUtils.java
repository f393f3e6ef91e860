// Stand-in for the host's linking of code-generation connections.
package org.talend.designer.bigdata.common;

import java.util.List;

import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.designer.core.model.process.DataConnection;

public final class DataConnectionUtils {

    private DataConnectionUtils() {
    }

    /** Sets both ends of the connection and lists it among the source's outgoing and target's incoming ones. */
    @SuppressWarnings("unchecked")
    public static void linkTogether(DataConnection connection, INode source, INode target) {
        connection.setSource(source);
        connection.setTarget(target);
        List<IConnection> outgoing = (List<IConnection>) source.getOutgoingConnections();
        if (!outgoing.contains(connection)) {
            outgoing.add(connection);
        }
        List<IConnection> incoming = (List<IConnection>) target.getIncomingConnections();
        if (!incoming.contains(connection)) {
            incoming.add(connection);
        }
    }
}
