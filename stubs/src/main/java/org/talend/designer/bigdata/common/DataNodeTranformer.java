// Stand-in for the host's builder of code-generation nodes: from the start node of a subjob it makes one data
// node for each active node that data flows reach (a Spark node, or a mapper node for tMap), records each in
// the build map (designer node -> data node) and the node list, and copies every connection whose two ends
// both have data nodes.
package org.talend.designer.bigdata.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.core.model.process.AbstractNode;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.model.process.DataConnection;
import org.talend.designer.mapper.MapperComponent;

public class DataNodeTranformer {

    private static final int DATA_FLOW = 2;

    private final Map<INode, INode> buildCheckMap;

    private final List<INode> nodeList;

    private final Set<IConnection> copiedConnections = new HashSet<IConnection>();

    public DataNodeTranformer(Map<INode, INode> buildCheckMap, List<INode> nodeList) {
        this.buildCheckMap = buildCheckMap;
        this.nodeList = nodeList;
    }

    public void transform(INode startNode) {
        if (buildCheckMap.containsKey(startNode)) {
            return;
        }
        AbstractNode dataStart = createDataNode(startNode, null);
        List<INode> subjob = new ArrayList<INode>();
        Deque<INode> toVisit = new ArrayDeque<INode>();
        toVisit.add(startNode);
        while (!toVisit.isEmpty()) {
            INode node = toVisit.poll();
            subjob.add(node);
            List<IConnection> connections = new ArrayList<IConnection>(node.getIncomingConnections());
            connections.addAll(node.getOutgoingConnections());
            for (IConnection connection : connections) {
                INode other = connection.getSource() == node ? connection.getTarget() : connection.getSource();
                if (connection.getLineStyle().hasConnectionCategory(DATA_FLOW) && other.isActivate()
                        && !buildCheckMap.containsKey(other)) {
                    createDataNode(other, dataStart);
                    toVisit.add(other);
                }
            }
        }
        for (INode node : subjob) {
            List<IConnection> connections = new ArrayList<IConnection>(node.getIncomingConnections());
            connections.addAll(node.getOutgoingConnections());
            for (IConnection connection : connections) {
                copyConnection(connection);
            }
        }
    }

    private AbstractNode createDataNode(INode node, AbstractNode dataStart) {
        AbstractNode dataNode = "tMap".equals(node.getComponent().getName()) ? new MapperComponent() : new SparkNode(); //$NON-NLS-1$
        dataNode.setComponent(node.getComponent());
        dataNode.setUniqueName(node.getUniqueName());
        dataNode.setProcess(node.getProcess());
        dataNode.setActivate(node.isActivate());
        dataNode.setSubProcessStart(dataStart == null);
        dataNode.setSubProcessStartNode(dataStart == null ? dataNode : dataStart);
        dataNode.setDesignSubjobStartNode(dataStart == null ? dataNode : dataStart);
        List<IElementParameter> params = new ArrayList<IElementParameter>();
        for (IElementParameter param : node.getElementParameters()) {
            ElementParameter copy = new ElementParameter(dataNode);
            copy.setName(param.getName());
            copy.setValue(param.getValue());
            copy.setCategory(param.getCategory());
            copy.setRepositoryValue(param.getRepositoryValue());
            params.add(copy);
        }
        dataNode.setElementParameters(params);
        dataNode.setMetadataList(new ArrayList<>(node.getMetadataList()));
        buildCheckMap.put(node, dataNode);
        nodeList.add(dataNode);
        return dataNode;
    }

    private void copyConnection(IConnection connection) {
        INode source = buildCheckMap.get(connection.getSource());
        INode target = buildCheckMap.get(connection.getTarget());
        if (source == null || target == null || !copiedConnections.add(connection)) {
            return;
        }
        DataConnection copy = DataConnectionFactory.duplicateMainConnection(connection, connection.getName(),
                connection.getLineStyle().getName(), connection.getLineStyle());
        DataConnectionUtils.linkTogether(copy, source, target);
    }
}
