package org.talend.repository.gitmerge.ui.edit.actions.commands.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.IConnection;
import org.talend.core.ui.process.IGraphicalNode;
import org.talend.designer.core.ui.editor.connections.Connection;

/**
 * Copies the links between copied nodes.
 */
public final class ConnectionsUtils {

    private ConnectionsUtils() {
    }

    /**
     * Links the copies (by unique name in acceptedNodeMap) as their originals are linked: each link between two
     * copied nodes gets a copy with its name, kind, parameters and schema.
     */
    public static void copyConnections(List<IGraphicalNode> copiedNodes, Map<String, IGraphicalNode> acceptedNodeMap) {
        for (IGraphicalNode copied : copiedNodes) {
            for (IConnection connection : copied.getOutgoingConnections()) {
                IGraphicalNode source = acceptedNodeMap.get(connection.getSource().getUniqueName());
                IGraphicalNode target = acceptedNodeMap.get(connection.getTarget().getUniqueName());
                if (source == null || target == null) {
                    continue;
                }
                copyConnection(connection, source, target);
            }
        }
    }

    /** A copy of the link between source and target. */
    public static Connection copyConnection(IConnection connection, IGraphicalNode source, IGraphicalNode target) {
        Connection copy = new Connection(source, target, connection.getLineStyle(), connection.getName());
        copy.setUniqueName(connection.getUniqueName());
        if (connection.getMetadataTable() != null) {
            copy.setMetadataTable(source.getMetadataTable(connection.getMetadataTable().getTableName()));
        }
        ParameterUtils.copyParameters(connection.getElementParameters(), copy.getElementParameters(), copy,
                new HashMap<String, Object>());
        return copy;
    }
}
