// Stand-in for the host's node of a job (a component instance), graphical or built for code generation.
package org.talend.core.model.process;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;

public interface INode extends IElement {

    IComponent getComponent();

    String getUniqueName();

    IProcess getProcess();

    boolean isActivate();

    /** True for the first node of a subjob, where generation of that subjob starts. */
    boolean isSubProcessStart();

    INode getSubProcessStartNode(boolean withConditions);

    /** The start node of the subjob this node belongs to in the designer. */
    INode getDesignSubjobStartNode();

    List<? extends IConnection> getIncomingConnections();

    List<? extends IConnection> getOutgoingConnections();

    List<IMetadataTable> getMetadataList();

    /** True for a hidden node that code generation inserts. */
    boolean isDummy();

    /** The label shown on the node: its LABEL parameter when set, else the unique name. */
    default String getLabel() {
        IElementParameter param = getElementParameter("LABEL"); //$NON-NLS-1$
        Object value = param == null ? null : param.getValue();
        return value instanceof String && !((String) value).isEmpty() ? (String) value : getUniqueName();
    }

    /** The part of the node edited in an editor of its own (e.g. a mapper), or null. */
    default IExternalNode getExternalNode() {
        return null;
    }

    /** The first parameter of that field type, or null. */
    default IElementParameter getElementParameterFromField(EParameterFieldType fieldType) {
        List<IElementParameter> params = getElementParametersFromField(fieldType);
        return params.isEmpty() ? null : params.get(0);
    }

    default List<IElementParameter> getElementParametersFromField(EParameterFieldType fieldType) {
        List<IElementParameter> params = new ArrayList<IElementParameter>();
        for (IElementParameter param : getElementParameters()) {
            if (param.getFieldType() == fieldType) {
                params.add(param);
            }
        }
        return params;
    }

    /** The schema attached to that connector (e.g. "FLOW"), or null. */
    default IMetadataTable getMetadataFromConnector(String connector) {
        for (IMetadataTable table : getMetadataList()) {
            if (connector != null && connector.equals(table.getAttachedConnector())) {
                return table;
            }
        }
        return null;
    }

    /** The connector of that name, or null. */
    default INodeConnector getConnectorFromName(String name) {
        return null;
    }

    default List<? extends IConnection> getIncomingConnections(EConnectionType type) {
        List<IConnection> connections = new ArrayList<IConnection>();
        for (IConnection connection : getIncomingConnections()) {
            if (connection.getLineStyle() == type) {
                connections.add(connection);
            }
        }
        return connections;
    }

    default List<? extends IConnection> getOutgoingConnections(EConnectionType type) {
        List<IConnection> connections = new ArrayList<IConnection>();
        for (IConnection connection : getOutgoingConnections()) {
            if (connection.getLineStyle() == type) {
                connections.add(connection);
            }
        }
        return connections;
    }

    /** The place of the node on the canvas; 0 for a node that is not drawn. */
    default int getPosX() {
        return 0;
    }

    default int getPosY() {
        return 0;
    }

    /** The schema of that table name, or null. */
    default IMetadataTable getMetadataTable(String tableName) {
        for (IMetadataTable table : getMetadataList()) {
            if (tableName != null && tableName.equals(table.getTableName())) {
                return table;
            }
        }
        return null;
    }

    /** The settings of the node's external part (e.g. the tables of a mapper), or null. */
    default IExternalData getExternalData() {
        return getExternalNode() == null ? null : getExternalNode().getExternalData();
    }

    /** True for the ELT components, which work on tables of a database rather than on rows. */
    default boolean isELTComponent() {
        return getComponent() != null && getComponent().getName().startsWith("tELT"); //$NON-NLS-1$
    }
}
