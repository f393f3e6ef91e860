// Stand-in for the host's designer node: a component instance of a job with its parameters (made by the
// component), one schema and its connections. A node starts a subjob when no data flow comes into it and it
// feeds no lookup.
package org.talend.designer.core.ui.editor.nodes;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataTable;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.ui.editor.process.Process;

public class Node implements INode {

    private static final int DATA_FLOW = 2;

    private final IComponent component;

    private final IProcess2 process;

    private String uniqueName;

    private boolean activate = true;

    private final List<IElementParameter> elementParameters = new ArrayList<IElementParameter>();

    private final List<IMetadataTable> metadataList = new ArrayList<IMetadataTable>();

    private final List<IConnection> incomingConnections = new ArrayList<IConnection>();

    private final List<IConnection> outgoingConnections = new ArrayList<IConnection>();

    public Node(IComponent component, IProcess2 process) {
        this.component = component;
        this.process = process;
        this.uniqueName = process instanceof Process ? ((Process) process).generateUniqueNodeName(component.getName())
                : component.getName() + "_1"; //$NON-NLS-1$
        elementParameters.addAll(component.createElementParameters(this));
        MetadataTable table = new MetadataTable();
        table.setTableName(uniqueName);
        table.setLabel(uniqueName);
        metadataList.add(table);
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    @Override
    public IProcess getProcess() {
        return process;
    }

    @Override
    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    @Override
    public boolean isSubProcessStart() {
        return getSubProcessStartNode(false) == this;
    }

    /** Walks back along the main data flows (a lookup source goes on through the node it feeds). */
    @Override
    public INode getSubProcessStartNode(boolean withConditions) {
        for (IConnection connection : incomingConnections) {
            if (connection.getLineStyle().hasConnectionCategory(DATA_FLOW) && connection.getLineStyle() != EConnectionType.FLOW_REF) {
                return connection.getSource().getSubProcessStartNode(withConditions);
            }
        }
        for (IConnection connection : outgoingConnections) {
            if (connection.getLineStyle() == EConnectionType.FLOW_REF) {
                return connection.getTarget().getSubProcessStartNode(withConditions);
            }
        }
        return this;
    }

    @Override
    public INode getDesignSubjobStartNode() {
        return getSubProcessStartNode(false);
    }

    @Override
    public List<? extends IConnection> getIncomingConnections() {
        return incomingConnections;
    }

    @Override
    public List<? extends IConnection> getOutgoingConnections() {
        return outgoingConnections;
    }

    @Override
    public List<IMetadataTable> getMetadataList() {
        return metadataList;
    }

    @Override
    public boolean isDummy() {
        return false;
    }

    @Override
    public List<? extends IElementParameter> getElementParameters() {
        return elementParameters;
    }

    @Override
    public IElementParameter getElementParameter(String name) {
        for (IElementParameter param : elementParameters) {
            if (param.getName().equals(name)) {
                return param;
            }
        }
        return null;
    }

    @Override
    public void setPropertyValue(String id, Object value) {
        IElementParameter param = getElementParameter(id);
        if (param != null) {
            param.setValue(value);
        }
    }

    @Override
    public Object getPropertyValue(String id) {
        IElementParameter param = getElementParameter(id);
        return param == null ? null : param.getValue();
    }

    @Override
    public String toString() {
        return uniqueName;
    }
}
