// Stand-in for the host's container of a joblet node, which can be expanded to show the joblet's own nodes.
package org.talend.designer.core.ui.editor.jobletcontainer;

import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;

public class JobletContainer extends NodeContainer {

    private boolean collapsed = true;

    public JobletContainer(Node node) {
        super(node);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
