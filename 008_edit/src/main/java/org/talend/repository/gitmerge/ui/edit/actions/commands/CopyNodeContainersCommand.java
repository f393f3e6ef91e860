/*
 * Recreates a list of graphical nodes as new nodes of a process, each wrapped in a container, and
 * optionally recreates the connections between them. execute first builds every node and
 * container, always copying location and copying parameters and schemas as the flags say, then
 * adds each container to the process and registers the node's unique name there. Adding containers
 * casts the process to the designer Process class, so other IProcess2 kinds fail.
 */
package org.talend.repository.gitmerge.ui.edit.actions.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.IProcess2;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.core.ui.process.IGraphicalNode;
import org.talend.designer.core.model.components.DummyComponent;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.jobletcontainer.JobletContainer;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.gitmerge.ui.edit.actions.commands.utils.ConnectionsUtils;

/**
 * Copy nodeContainer list and connections.
 * 
 */
public class CopyNodeContainersCommand extends Command {

    private IProcess2 process;

    /**
     * Source nodes; their unique names are reused for the new nodes.
     */
    private List<IGraphicalNode> nodesToCopy;

    /**
     * Rebuilt on each execute, with one container per copied node in the order of nodesToCopy.
     */
    private List<NodeContainer> nodeContainerList;

    private boolean copyParams;

    private boolean copySchemas;

    private boolean copyConnections;

    public CopyNodeContainersCommand(IProcess2 process, List<IGraphicalNode> nodes) {
        super();
        this.process = process;
        this.nodesToCopy = nodes;
    }

    @Override
    public void execute() {
        creatNodeContainerList();

        for (NodeContainer nodeContainer : nodeContainerList) {
            ((org.talend.designer.core.ui.editor.process.Process) this.process).addNodeContainer(nodeContainer);
            this.process.addUniqueNodeName(nodeContainer.getNode().getUniqueName());
        }
    }

    private void creatNodeContainerList() {
        nodeContainerList = new ArrayList<NodeContainer>();
        // Keys are the new nodes' unique names, which equal the copied nodes' names; the map goes
        // to the connection copy after every node has been created.
        Map<String, IGraphicalNode> acceptedNodeMap = new HashMap<String, IGraphicalNode>();

        for (IGraphicalNode copiedNode : nodesToCopy) {
            // Looks the component up by name for the process's component type; when none of that
            // name is loaded, the copied node's own component object is reused.
            Object component = ComponentsFactoryProvider.getInstance().get(copiedNode.getComponent().getName(),
                    this.process.getComponentsType());
            if (component == null) { // the component is not loaded - no more
                                     // available in the current pallet.
                if (copiedNode.getComponent() != null) {
                    component = copiedNode.getComponent();
                } else {
                    component = new DummyComponent(copiedNode.getComponent().getName());
                }
            }

            IGraphicalNode pastedNode = new Node((IComponent) component, this.process);
            ((Node) pastedNode).setPropertyValue(EParameterName.UNIQUE_NAME.name(), copiedNode.getUniqueName());
            acceptedNodeMap.put(pastedNode.getUniqueName(), pastedNode);

            // paste node
            CopyNodeCommand copyCommand = new CopyNodeCommand(copiedNode, pastedNode);
            copyCommand.setCopyParams(this.copyParams);
            copyCommand.setCopySchemas(this.copySchemas);
            // Location is always copied, and connection parameters are left off.
            copyCommand.setCopyLocation(true);
            copyCommand.execute();

            // paste node container
            NodeContainer nc = null;
            // Joblet and MapReduce nodes get a JobletContainer, all others a plain NodeContainer.
            if (((Node) pastedNode).isJoblet() || ((Node) pastedNode).isMapReduce()) {
                nc = new JobletContainer((Node) pastedNode);
            } else {
                nc = new NodeContainer((Node) pastedNode);
            }
            nodeContainerList.add(nc);
        }
        // paste connection
        if (copyConnections)
            ConnectionsUtils.copyConnections(nodesToCopy, acceptedNodeMap);
    }

    /**
     * Must be set before execute; when false, only nodes are created and no connections are
     * copied.
     */
    public void setCopyConnections(boolean copyConnections) {
        this.copyConnections = copyConnections;
    }

    public void setCopyParams(boolean copyParams) {
        this.copyParams = copyParams;
    }

    public void setCopySchemas(boolean copySchemas) {
        this.copySchemas = copySchemas;
    }

}
