// Stand-in for the host's designer command that adds a node (in its container) to a job at a place of the
// canvas; the place must be free.
package org.talend.designer.core.ui.editor.cmd;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.talend.core.model.process.INode;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;

public class CreateNodeContainerCommand extends Command {

    private final Process process;

    private final NodeContainer nodeContainer;

    private final Point location;

    public CreateNodeContainerCommand(Process process, NodeContainer nodeContainer, Point location) {
        this.process = process;
        this.nodeContainer = nodeContainer;
        this.location = location;
    }

    @Override
    public boolean canExecute() {
        for (INode node : process.getGraphicalNodes()) {
            if (node instanceof Node && location.equals(((Node) node).getLocation())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void execute() {
        nodeContainer.getNode().setLocation(location);
        process.addNodeContainer(nodeContainer);
    }

    @Override
    public void undo() {
        process.removeNodeContainer(nodeContainer);
    }
}
