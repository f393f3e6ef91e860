// Stand-in for the host's designer container of one node (the node with its label and status figures).
package org.talend.designer.core.ui.editor.nodecontainer;

import org.talend.designer.core.ui.editor.nodes.Node;

public class NodeContainer {

    private final Node node;

    public NodeContainer(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
