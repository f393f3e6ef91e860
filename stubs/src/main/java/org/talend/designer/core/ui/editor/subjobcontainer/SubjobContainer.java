// Stand-in for the host's designer box around a subjob: the nodes of the subjob, shown or hidden.
package org.talend.designer.core.ui.editor.subjobcontainer;

import java.util.ArrayList;
import java.util.List;

import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;

public class SubjobContainer {

    private final List<NodeContainer> nodeContainers = new ArrayList<NodeContainer>();

    private boolean displayed = true;

    public List<NodeContainer> getNodeContainers() {
        return nodeContainers;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }
}
