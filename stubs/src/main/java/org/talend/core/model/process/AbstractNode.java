// Stand-in for the host's node built for code generation: a plain holder of a component instance, its
// parameters, schemas and connections.
package org.talend.core.model.process;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;

public abstract class AbstractNode implements INode {

    private IComponent component;

    private String uniqueName;

    private IProcess process;

    private boolean activate = true;

    private boolean subProcessStart;

    private boolean dummy;

    private INode subProcessStartNode;

    private INode designSubjobStartNode;

    private List<IElementParameter> elementParameters = new ArrayList<IElementParameter>();

    private List<IMetadataTable> metadataList = new ArrayList<IMetadataTable>();

    private final List<IConnection> incomingConnections = new ArrayList<IConnection>();

    private final List<IConnection> outgoingConnections = new ArrayList<IConnection>();

    @Override
    public IComponent getComponent() {
        return component;
    }

    public void setComponent(IComponent component) {
        this.component = component;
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

    public void setProcess(IProcess process) {
        this.process = process;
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
        return subProcessStart;
    }

    public void setSubProcessStart(boolean subProcessStart) {
        this.subProcessStart = subProcessStart;
    }

    @Override
    public boolean isDummy() {
        return dummy;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    /**
     * In this stub, withConditions is ignored and the node given to setSubProcessStartNode is
     * returned as it is. The host's node works the start node out by following its incoming links
     * back to the start of the subjob.
     */
    @Override
    public INode getSubProcessStartNode(boolean withConditions) {
        return subProcessStartNode;
    }

    public void setSubProcessStartNode(INode subProcessStartNode) {
        this.subProcessStartNode = subProcessStartNode;
    }

    @Override
    public INode getDesignSubjobStartNode() {
        return designSubjobStartNode;
    }

    public void setDesignSubjobStartNode(INode designSubjobStartNode) {
        this.designSubjobStartNode = designSubjobStartNode;
    }

    @Override
    public List<IElementParameter> getElementParameters() {
        return elementParameters;
    }

    @SuppressWarnings("unchecked")
    public void setElementParameters(List<? extends IElementParameter> elementParameters) {
        this.elementParameters = (List<IElementParameter>) elementParameters;
    }

    @Override
    public List<IMetadataTable> getMetadataList() {
        return metadataList;
    }

    public void setMetadataList(List<IMetadataTable> metadataList) {
        this.metadataList = metadataList;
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
    public String toString() {
        return uniqueName;
    }
}
