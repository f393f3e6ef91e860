// Stand-in for the host's validation rules of nodes: a node whose settings turn on a validation rule gets a
// REJECT connector for the rows the rule refuses.
package org.talend.designer.core.utils;

import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.INode;
import org.talend.designer.core.model.components.NodeConnector;
import org.talend.designer.core.ui.editor.nodes.Node;

public final class ValidationRulesUtil {

    public static final String REJECT = "REJECT"; //$NON-NLS-1$

    private ValidationRulesUtil() {
    }

    /** Adds the REJECT connector to a node that uses a validation rule and has none yet. */
    public static void createRejectConnector(INode node) {
        if (!(node instanceof Node) || !Boolean.parseBoolean(String.valueOf(node.getPropertyValue("VALIDATION_RULES")))) { //$NON-NLS-1$
            return;
        }
        Node designerNode = (Node) node;
        if (designerNode.getConnectorFromName(REJECT) == null) {
            designerNode.getListConnector().add(new NodeConnector(REJECT, EConnectionType.FLOW_MAIN));
        }
    }
}
