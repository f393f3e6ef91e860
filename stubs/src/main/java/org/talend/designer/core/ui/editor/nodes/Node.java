// Stand-in for the host's designer node: a component instance of a job with its parameters (made by the
// component), one schema and its connections. A node starts a subjob when no data flow comes into it and it
// feeds no lookup.
package org.talend.designer.core.ui.editor.nodes;

import org.talend.designer.mapper.model.emf.mapper.MapperData;
import org.talend.designer.dbmap.DbMapComponent;
import org.talend.designer.dbmap.external.data.ExternalDbMapData;
import org.talend.designer.dbmap.model.emf.dbmap.DBMapData;
import org.talend.designer.mapper.external.data.ExternalMapperData;
import org.talend.designer.mapper.MapperComponent;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementValueType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.metadata.MetadataEmfFactory;
import org.talend.designer.core.model.components.NodeConnector;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.core.model.process.INodeConnector;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.EParameterFieldType;
import java.util.Map;
import org.eclipse.draw2d.geometry.Point;
import java.util.LinkedHashMap;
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
import org.eclipse.draw2d.geometry.Dimension;
import org.talend.core.model.process.IExternalData;
import org.talend.core.ui.process.IGraphicalNode;

/**
 * Builds a node from a component and a job: the name comes from the Process when the job is one
 * (else the component name plus "_1"), the parameters come from the component, and the node starts
 * with one empty schema named after the node. setPropertyValue keeps uniqueName and activate in
 * step with the UNIQUE_NAME and ACTIVATE parameters, and load replaces parameters and schemas from
 * a stored NodeType. Connection objects fill the incoming and outgoing lists, which the
 * subjob-start search walks.
 */
public class Node extends org.talend.core.model.process.Element implements IGraphicalNode {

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
    public List<IElementParameter> getElementParameters() {
        return elementParameters;
    }

    /** The stand-in's node has no figure to redraw and no problem markers to check. */
    public void checkAndRefreshNode() {
    }

    @Override
    public void setPropertyValue(String id, Object value) {
        IElementParameter param = getElementParameter(id);
        if (param != null) {
            param.setValue(value);
        }
        if (EParameterName.UNIQUE_NAME.getName().equals(id) && value instanceof String) {
            uniqueName = (String) value;
        }
        if (EParameterName.ACTIVATE.getName().equals(id) && value instanceof Boolean) {
            activate = (Boolean) value;
        }
    }

    @Override
    public Object getPropertyValue(String id) {
        IElementParameter param = getElementParameter(id);
        if (param == null && EParameterName.UPDATE_COMPONENTS.getName().equals(id)) {
            return Boolean.FALSE; // no update of the controls is asked for
        }
        return param == null ? null : param.getValue();
    }

    @Override
    public String toString() {
        return uniqueName;
    }

    private IExternalNode externalNode;

    private final List<INodeConnector> connectors = new ArrayList<INodeConnector>();

    @Override
    public IExternalNode getExternalNode() {
        return externalNode;
    }

    public void setExternalNode(IExternalNode externalNode) {
        this.externalNode = externalNode;
    }

    /** One connector a kind of link; a TABLE connector for the ELT components. */
    public List<INodeConnector> getListConnector() {
        // Unlike the Talend node, which takes its connectors from its component, this stub builds
        // them itself on the first call, one for each EConnectionType. The list is cached from
        // then on, so a change to isELTComponent afterwards does not add or drop the TABLE
        // connector.
        if (connectors.isEmpty()) {
            for (EConnectionType type : EConnectionType.values()) {
                if (type != EConnectionType.TABLE || isELTComponent()) {
                    connectors.add(new NodeConnector(type.getName(), type));
                }
            }
        }
        return connectors;
    }

    @Override
    public INodeConnector getConnectorFromName(String connectorName) {
        for (INodeConnector connector : getListConnector()) {
            if (connector.getName().equals(connectorName)) {
                return connector;
            }
        }
        return null;
    }

    public INodeConnector getConnectorFromType(EConnectionType type) {
        for (INodeConnector connector : getListConnector()) {
            if (connector.getDefaultConnectionType() == type) {
                return connector;
            }
        }
        return null;
    }

    public boolean isHL7Output() {
        return "tHL7Output".equals(component.getName()); //$NON-NLS-1$
    }

    /**
     * Takes the stored settings of the node: its parameters (a name "PARENT:CHILD" is a child of the parameter
     * PARENT), its schemas and, for a mapper or an ELT map, its tables.
     */
    public void load(NodeType nodeType) {
        for (ElementParameterType stored : nodeType.getElementParameter()) {
            ElementParameter param = new ElementParameter(this);
            EParameterFieldType field = EParameterFieldType.getFieldTypeByName(stored.getField());
            if (field != null) {
                param.setFieldType(field);
            }
            if (field == EParameterFieldType.SCHEMA_TYPE || field == EParameterFieldType.SCHEMA_REFERENCE) {
                param.setContext(EConnectionType.FLOW_MAIN.getName());
            }
            param.setValue(storedValue(stored));
            String storedName = stored.getName();
            int colon = storedName.indexOf(':');
            if (colon > 0) {
                param.setName(storedName.substring(colon + 1));
                IElementParameter parent = getElementParameter(storedName.substring(0, colon));
                if (parent == null) {
                    ElementParameter newParent = new ElementParameter(this);
                    newParent.setName(storedName.substring(0, colon));
                    elementParameters.add(newParent);
                    parent = newParent;
                }
                parent.getChildParameters().put(param.getName(), param);
            } else {
                param.setName(storedName);
                IElementParameter old = getElementParameter(storedName);
                if (old != null) {
                    param.getChildParameters().putAll(old.getChildParameters());
                    elementParameters.remove(old);
                }
                elementParameters.add(param);
            }
            if (EParameterName.UNIQUE_NAME.getName().equals(storedName)) {
                uniqueName = stored.getValue();
            }
        }
        if (!nodeType.getMetadata().isEmpty()) {
            metadataList.clear();
            for (MetadataType stored : nodeType.getMetadata()) {
                MetadataEmfFactory factory = new MetadataEmfFactory();
                factory.setMetadataType(stored);
                metadataList.add(factory.getMetadataTable());
            }
        }
        if (nodeType.getNodeData() instanceof MapperData) {
            MapperComponent mapper = new MapperComponent();
            mapper.setUniqueName(uniqueName);
            mapper.setExternalData(new ExternalMapperData((MapperData) nodeType.getNodeData()));
            mapper.setExternalEmfData(nodeType.getNodeData());
            externalNode = mapper;
        } else if (nodeType.getNodeData() instanceof DBMapData) {
            DbMapComponent dbMap = new DbMapComponent();
            dbMap.setExternalData(new ExternalDbMapData((DBMapData) nodeType.getNodeData()));
            dbMap.setExternalEmfData(nodeType.getNodeData());
            externalNode = dbMap;
        }
    }

    /** A check field's value becomes a Boolean; a table value becomes rows: a row ends when one of its columns comes again. */
    private static Object storedValue(ElementParameterType stored) {
        if (EParameterFieldType.CHECK.getName().equals(stored.getField())) {
            return Boolean.valueOf(stored.getValue());
        }
        if (stored.getElementValue().isEmpty()) {
            return stored.getValue();
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Map<String, Object> row = null;
        for (ElementValueType value : stored.getElementValue()) {
            if (row == null || row.containsKey(value.getElementRef())) {
                row = new LinkedHashMap<String, Object>();
                rows.add(row);
            }
            row.put(value.getElementRef(), value.getValue());
        }
        return rows;
    }

    private Point location;

    /** The place of the node on the canvas, or null before it is placed. */
    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    private NodeLabel nodeLabel;

    private Dimension size = new Dimension(32, 32);

    private IExternalData externalData;

    @Override
    public int getPosX() {
        return location == null ? 0 : location.x;
    }

    @Override
    public int getPosY() {
        return location == null ? 0 : location.y;
    }

    /** The label drawn under the node. */
    public NodeLabel getNodeLabel() {
        if (nodeLabel == null) {
            nodeLabel = new NodeLabel(getLabel(), this);
        }
        return nodeLabel;
    }

    @Override
    public Dimension getSize() {
        return size;
    }

    @Override
    public void setSize(Dimension size) {
        this.size = size;
    }

    @Override
    public void setMetadataList(List<IMetadataTable> metadataList) {
        if (metadataList != this.metadataList) {
            this.metadataList.clear();
            this.metadataList.addAll(metadataList);
        }
    }

    /** The settings of the external part: the ones set on the node, else the external node's. */
    @Override
    public IExternalData getExternalData() {
        if (externalData != null) {
            return externalData;
        }
        return externalNode == null ? null : externalNode.getExternalData();
    }

    public void setExternalData(IExternalData externalData) {
        this.externalData = externalData;
    }

    /** A joblet node stands for a joblet item; the components of the stand-in have the type JOBLET then. */
    public boolean isJoblet() {
        return "JOBLET".equals(component.getType()); //$NON-NLS-1$
    }

    /** A node of a map/reduce job. */
    public boolean isMapReduce() {
        return "MR".equals(component.getType()); //$NON-NLS-1$
    }
}
