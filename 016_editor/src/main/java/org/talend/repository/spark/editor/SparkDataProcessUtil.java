/*
 * Static helpers for SparkDataProcess. getConfigNode maps a graphical configuration node to its
 * data node, and setKeyList walks a subjob to give partitioned nodes their key lists.
 * treatConnectionForDummyMap decides whether a connection needs a hidden map between its ends.
 * insertDummyMapOnConnection then splices that map in, rewiring both connections and adding the
 * new node to the data-node list.
 */
package org.talend.repository.spark.editor;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.process.AbstractNode;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IBigDataNode;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.designer.bigdata.common.BigDataDataProcessUtil;
import org.talend.designer.bigdata.common.DataConnectionFactory;
import org.talend.designer.bigdata.common.DataConnectionUtils;
import org.talend.designer.bigdata.common.DataNodeFactory;
import org.talend.designer.bigdata.common.INodeUtils;
import org.talend.designer.core.model.process.DataConnection;

public class SparkDataProcessUtil {

    /**
     * Nodes whose component type is "SPARKSTREAMING" get the streaming category and all others the
     * batch one; the inserted hidden map takes its category from its source node.
     */
    protected static ComponentCategory getComponentCategoryProvider(INode node) {
        if ("SPARKSTREAMING".equals(node.getComponent().getType())) {
            return ComponentCategory.CATEGORY_4_SPARKSTREAMING;
        }
        return ComponentCategory.CATEGORY_4_SPARK;
    }

    /**
     * Returns the data node for the first active subjob start with the given name, or null when
     * none matches or buildCheckMap has no entry for it.
     */
    public static AbstractNode getConfigNode(List<INode> newGraphicalNodeList, Map<INode, INode> buildCheckMap, String sparkComponentName) {
        for (INode node : newGraphicalNodeList) {
            if (node.getComponent().getName().equals(sparkComponentName) && node.isSubProcessStart() && node.isActivate()) {
                return (AbstractNode) buildCheckMap.get(node);
            }
        }
        return null;
    }

    /**
     * Depth-first walk in both directions over connections with category bit 2 or 1024; set holds
     * visited nodes, so cycles end and each node is handled once.
     */
    public static void setKeyList(INode node, Set<INode> set) {
        set.add(node);
        // follow connections of connection category 2 or 1024
        for (IConnection inConnection : node.getIncomingConnections()) {
            if (inConnection.getLineStyle().hasConnectionCategory(2)
                    || inConnection.getLineStyle().hasConnectionCategory(1024)) {
                if (!set.contains(inConnection.getSource())) {
                    setKeyList(inConnection.getSource(), set);
                }
            }
        }

        if (node instanceof IBigDataNode) {
            IBigDataNode bigDataNode = (IBigDataNode) node;
            String partitioning = bigDataNode.getComponent().getPartitioning();
            if (isNodePartitioning(partitioning)) {
                // A partitioned big-data node stores its own key list under "BOTH";
                // insertDummyMapOnConnection reads it back from that key.
                bigDataNode.setKeyList(bigDataNode, "BOTH");
            }
        }

        for (IConnection outConnection : node.getOutgoingConnections()) {
            if (outConnection.getLineStyle().hasConnectionCategory(2)
                    || outConnection.getLineStyle().hasConnectionCategory(1024)) {
                if (!set.contains(outConnection.getTarget())) {
                    setKeyList(outConnection.getTarget(), set);
                }
            }
        }
    }

    /**
     * Null, empty, "AUTO" and "NONE" return false; any other string returns true.
     */
    public static boolean isNodePartitioning(String partitionning) {
        if (partitionning != null && !"".equals(partitionning) && !"AUTO".equals(partitionning) && !"NONE".equals(partitionning)) {
            return true;
        }
        return false;
    }

    public static void treatConnectionForDummyMap(IConnection connection, List<INode> dataNodeList) {
        INode sourceNode = connection.getSource();
        String sourcePartitioning = sourceNode.getComponent().getPartitioning();
        INode targetNode = connection.getTarget();
        String targetPartitioning = targetNode.getComponent().getPartitioning();
        // Connections touching an existing hidden map are left alone, so a map is never stacked on
        // another.
        if (!isDummy(sourceNode) && !isDummy(targetNode)) {
            String srcNodeWorkingType = BigDataDataProcessUtil.getWorkingType(sourceNode);
            String tarNodeWorkingType = BigDataDataProcessUtil.getWorkingType(targetNode);
            boolean isWorkingTypeDifferent = isWorkingTypeDiff(BigDataDataProcessUtil.getWorkingType(sourceNode), BigDataDataProcessUtil.getWorkingType(targetNode));
            // Priority order: a partitioned non-dataset target, then a partitioned non-dataset
            // source, both get the key variant; otherwise differing working types get the plain
            // map, and matching types get nothing.
            if (isNodePartitioning(targetPartitioning) && !"DATASET".equals(tarNodeWorkingType)) {
                insertDummyMapOnConnection(connection, dataNodeList, DummyMapType.DUMMYMAPKEY.getCompomentName());
            } else if (isNodePartitioning(sourcePartitioning) && !"DATASET".equals(srcNodeWorkingType)) {
                insertDummyMapOnConnection(connection, dataNodeList, DummyMapType.DUMMYMAPKEY.getCompomentName());
            } else if (isWorkingTypeDifferent) {
                insertDummyMapOnConnection(connection, dataNodeList, DummyMapType.DUMMYMAP.getCompomentName());
            }

        }
    }

    private static boolean isWorkingTypeDiff(String srcNodeWorkingType, String tarNodeWorkingType) {
        // Two nulls count as equal; null against a value, in either order, counts as different.
        if (srcNodeWorkingType == null) {
            if (tarNodeWorkingType == null) {
                return false;
            } else {
                return true;
            }
        }
        return !srcNodeWorkingType.equals(tarNodeWorkingType);
    }

    private static boolean isDummy(INode node) {
        return DummyMapType.DUMMYMAPKEY.getCompomentName().equals(node.getComponent().getName())
                || DummyMapType.DUMMYMAP.getCompomentName().equals(node.getComponent().getName());
    }

    private static void insertDummyMapOnConnection(IConnection connection, List<INode> dataNodeList, String dummyMapType) {
        // Unique name built by concatenation; for target "tMap_1", type "tDummyMapKey" and
        // connection "row1" it is "tMap_1tDummyMapKeyrow1".
        String hiddenComponentUniqueName = connection.getTarget().getUniqueName() + dummyMapType + connection.getName();
        DataConnection dataConnection = (DataConnection) connection;
        String connectionName = connection.getName();
        INode sourceNode = connection.getSource();
        INode targetNode = connection.getTarget();
        ComponentCategory componentCategoryProvider = getComponentCategoryProvider(sourceNode);

        // The original connection is detached from both ends before being rewired.
        targetNode.getIncomingConnections().remove(connection);
        sourceNode.getOutgoingConnections().remove(connection);

        // The duplicate becomes the map-to-target connection, named with the
        // DUMMY_MAP_CONNECTION_OUT suffix.
        DataConnection outDM = DataConnectionFactory.duplicateMainConnection(connection,
                connectionName + BigDataDataProcessUtil.DUMMY_MAP_CONNECTION_OUT, EConnectionType.FLOW_MAIN.getName(),
                EConnectionType.FLOW_MAIN);

        EConnectionType connLineStyle = connection.getLineStyle();

        // Line styles are swapped, so the original style, for example a lookup, still reaches the
        // target while the source-to-map side takes the duplicate's style.
        dataConnection.setLineStyle(outDM.getLineStyle());
        outDM.setLineStyle(connLineStyle);
        // The hidden map is created in the target's process and design subjob, with the
        // connection's metadata table.
        IBigDataNode dummyMap = (IBigDataNode) DataNodeFactory.createAbstractNode(hiddenComponentUniqueName,
                targetNode.getProcess(), targetNode.getDesignSubjobStartNode(), connection.getMetadataTable(), dummyMapType,
                componentCategoryProvider);
        INodeUtils.addDataNode(dummyMap, dataNodeList);

        // Copies the neighbours' "BOTH" key lists into the map's "INPUT" and "OUTPUT" entries when
        // their key lists are not empty.
        if (sourceNode instanceof IBigDataNode && ! ((IBigDataNode) sourceNode).getKeyList().isEmpty()) {
            dummyMap.setKeyList("INPUT", ((IBigDataNode) sourceNode).getKeyList().get("BOTH"));
        }
        if (targetNode instanceof IBigDataNode && ! ((IBigDataNode) targetNode).getKeyList().isEmpty()) {
            dummyMap.setKeyList("OUTPUT", ((IBigDataNode) targetNode).getKeyList().get("BOTH"));
        }

        // The original now runs from source to map and the duplicate from map to target.
        dataConnection.setSource(sourceNode);
        dataConnection.setTarget(dummyMap);

        outDM.setSource(dummyMap);
        outDM.setTarget(targetNode);
        DataConnectionUtils.linkTogether(dataConnection, sourceNode, dummyMap);
        DataConnectionUtils.linkTogether(outDM, dummyMap, targetNode);

        // The map is flagged as dummy and told to convert from the source's working type to the
        // target's.
        dummyMap.setDummy(true);
        dummyMap.setRequiredInputType(BigDataDataProcessUtil.getWorkingType(sourceNode));
        dummyMap.setRequiredOutputType(BigDataDataProcessUtil.getWorkingType(targetNode));
    }
}
