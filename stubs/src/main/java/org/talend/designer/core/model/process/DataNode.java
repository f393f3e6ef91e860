// Stand-in for the host's plain node of a code-generation graph.
package org.talend.designer.core.model.process;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.AbstractNode;

public class DataNode extends AbstractNode {

    public DataNode() {
    }

    public DataNode(IComponent component, String uniqueName) {
        setComponent(component);
        setUniqueName(uniqueName);
    }
}
