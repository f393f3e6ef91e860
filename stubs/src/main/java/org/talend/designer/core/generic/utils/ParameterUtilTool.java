// Stand-in for the host's helpers on the parameters of stored nodes.
package org.talend.designer.core.generic.utils;

import org.talend.core.model.components.ComponentUtilities;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;

public final class ParameterUtilTool {

    private ParameterUtilTool() {
    }

    /** The value of the node's parameter of that name, or null. */
    public static String getParameterValue(NodeType node, String name) {
        ElementParameterType param = ComponentUtilities.getNodeProperty(node, name);
        return param == null ? null : param.getValue();
    }
}
