// Stand-in for the host's helpers on the stored nodes of jobs.
package org.talend.core.model.components;

import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;

public final class ComponentUtilities {

    private ComponentUtilities() {
    }

    /** The parameter of that name of the node, or null. */
    public static ElementParameterType getNodeProperty(NodeType node, String name) {
        for (ElementParameterType param : node.getElementParameter()) {
            if (name.equals(param.getName())) {
                return param;
            }
        }
        return null;
    }
}
