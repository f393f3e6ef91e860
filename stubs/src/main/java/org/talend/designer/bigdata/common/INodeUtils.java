// Stand-in for the host's node-list helpers.
package org.talend.designer.bigdata.common;

import java.util.List;

import org.talend.core.model.process.INode;

public final class INodeUtils {

    private INodeUtils() {
    }

    public static void addDataNode(INode node, List<INode> dataNodeList) {
        if (!dataNodeList.contains(node)) {
            dataNodeList.add(node);
        }
    }
}
