/*
 * Traces columns forward through a job graph, or backward when reversible is set, and builds a
 * tree of lineage elements. Each node yields a node element holding a schema element of the traced
 * columns. Under it come connection elements, each wrapping the recursive analysis of the next
 * node, and parameter elements for parameters that reference "connection.column". A caller must
 * fill getSourceColumns() before analysis, and an empty list returns null, which ends that branch.
 * Recursion goes through NodeAnalysiserFactory, and subclasses change behaviour by overriding
 * checkAndCreateColumnsElement and setColumns.
 */
package org.talend.repository.datalineage.analysis.tools.node.column;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataToolHelper;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.INodeConnector;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.utils.ParameterValueUtil;
import org.talend.designer.core.model.metadata.RepositoryObjectHelper;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.datalineage.analysis.tools.node.NodeAnalysiserFactory;
import org.talend.repository.datalineage.util.DataHelper;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.ColumnOperation;
import org.talend.repository.model.datalineage.ConnectionDataElement;
import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.DatalineageFactory;
import org.talend.repository.model.datalineage.NodeDataElement;
import org.talend.repository.model.datalineage.ParameterDataElement;
import org.talend.repository.model.datalineage.RepositoryState;
import org.talend.repository.model.datalineage.SchemaDataElement;

public class NodeColumnAnalysiser {

    private final INode node;

    /**
     * Columns being traced into this node; the previous analyser appends to this list through
     * setColumns before calling analysis.
     */
    private final List<IMetadataColumn> sourceColumns = new ArrayList<IMetadataColumn>();

    private final boolean reversible;

    /**
     * Passed to SchemaDataElement.setParameters and copied to every downstream analyser, so one
     * walk uses a single setting throughout.
     */
    private boolean isAnalysisColumn = true;

    public NodeColumnAnalysiser(INode node, boolean reversible) {
        Assert.isNotNull(node);
        this.node = node;
        this.reversible = reversible;
    }

    public boolean isReversible() {
        return this.reversible;
    }

    public boolean isAnalysisColumn() {
        return this.isAnalysisColumn;
    }

    public void setAnalysisColumn(boolean isAnalysisColumn) {
        this.isAnalysisColumn = isAnalysisColumn;
    }

    public List<IMetadataColumn> getSourceColumns() {
        return this.sourceColumns;
    }

    public INode getNode() {
        return this.node;
    }

    /**
     * sourceConnection is null for the node where the walk starts and is otherwise the connection
     * the walk arrived by; a null result tells the caller to drop the connection element for this
     * branch.
     */
    public DataElement analysis(IConnection sourceConnection) {
        if (getSourceColumns().isEmpty()) {
            return null;
        }
        NodeDataElement nodeElement = createNodeDataElement(sourceConnection);

        // Forward walks follow outgoing connections; reversible walks follow incoming ones
        // instead.
        List<? extends IConnection> inOutConnections = getNode().getOutgoingConnections();
        if (isReversible()) {
            inOutConnections = getNode().getIncomingConnections();
        }
        for (IConnection connection : inOutConnections) {
            // Only connections whose line style has category 32 or is TABLE are followed; all
            // others are skipped.
            if (connection.getLineStyle().hasConnectionCategory(32)
                    || connection.getLineStyle() == EConnectionType.TABLE) {
                retrieveTargetNode(nodeElement, getNode(), connection);
            }
        }

        // Adds parameters of the upstream node that reference a traced column, e.g. connection
        // "row1" and column "id" give the reference "row1.id".
        if (sourceConnection != null) {
            for (IMetadataColumn column : getSourceColumns()) {
                retrieveSchemaColumnInParameter(nodeElement, sourceConnection.getSource(),
                        sourceConnection.getUniqueName() + "." + column.getLabel()); //$NON-NLS-1$
            }
            return nodeElement;
        }
        return nodeElement;

    }

    /**
     * Creates the node element, then delegates the column part to checkAndCreateColumnsElement,
     * the hook that subclasses replace.
     */
    protected NodeDataElement createNodeDataElement(IConnection sourceConnection) {
        NodeDataElement nodeElement = DatalineageFactory.eINSTANCE.createNodeDataElement();
        nodeElement.setParameters(getNode());
        checkAndCreateColumnsElement(nodeElement, sourceConnection);
        return nodeElement;
    }

    /**
     * A repository schema that resolves gives REPOSITORY state and an alias label. If the
     * repository value is set but no table resolves, the element gets neither metadata nor state.
     * Without a repository value, a non-null source connection selects the built-in schema. The
     * schema element is added to the node in every case, even with no metadata.
     */
    protected void checkAndCreateColumnsElement(NodeDataElement nodeElement, IConnection sourceConnection) {
        SchemaDataElement schemaDataElement = DatalineageFactory.eINSTANCE.createSchemaDataElement();

        String repSchemaTypeValue = DataHelper.getRepositorySchemaTypeValue(getNode());
        if (repSchemaTypeValue != null) {
            IMetadataTable metadataTable = MetadataToolHelper.getMetadataFromRepository(repSchemaTypeValue);
            if (metadataTable != null) {
                schemaDataElement.setParameters(null, metadataTable, isAnalysisColumn());
                schemaDataElement.setState(RepositoryState.REPOSITORY);

                ConnectionItem connItem = MetadataToolHelper.getConnectionItemFromRepository(repSchemaTypeValue);
                schemaDataElement.setAliasName(RepositoryObjectHelper.getRepositoryLabel(connItem, metadataTable));
            }

        } else if (sourceConnection != null) {
            // The context of the SCHEMA_TYPE parameter names the connector whose metadata table
            // describes this node's schema.
            IElementParameter paramSchemaType = getNode().getElementParameterFromField(EParameterFieldType.SCHEMA_TYPE);
            if (paramSchemaType != null) {
                IMetadataTable targetMetadataTable = getNode().getMetadataFromConnector(paramSchemaType.getContext());
                schemaDataElement.setParameters(null, targetMetadataTable, isAnalysisColumn());
            }
            schemaDataElement.setState(RepositoryState.BUILT_IN);
        }

        for (IMetadataColumn col : getSourceColumns()) {
            // The operation depends only on the node's component, so every column element of this
            // node gets the same operation.
            ColumnOperation targetOp = DataLineageManager.retrieveColumnOperation(getNode().getComponent());

            ColumnDataElement innerColElement = DatalineageFactory.eINSTANCE.createColumnDataElement();
            innerColElement.setParameters(null, col);
            innerColElement.setOperation(targetOp);

            schemaDataElement.addColumns(innerColElement);
        }

        nodeElement.addChildren(schemaDataElement);
    }

    /**
     * The next node is the connection's target, or its source when reversible. Its analyser
     * receives columns through setColumns and is then analysed with this connection as its source
     * connection. The connection element is attached to parentElement only when that analysis
     * returns non-null, which prunes branches carrying no columns.
     */
    protected void retrieveTargetNode(DataElement parentElement, INode source, IConnection connection) {
        INode target = connection.getTarget();
        if (isReversible()) {
            target = connection.getSource();
        }
        ConnectionDataElement connDataElement = DatalineageFactory.eINSTANCE.createConnectionDataElement();
        connDataElement.setParameters(connection);

        NodeColumnAnalysiser nodeAnalysiser = NodeAnalysiserFactory.createNodeColumnAnalysiser(target, isReversible());
        setColumns(nodeAnalysiser, source, connection);
        nodeAnalysiser.setAnalysisColumn(isAnalysisColumn());
        DataElement nodeElement = nodeAnalysiser.analysis(connection);
        if (nodeElement != null) {
            for (IMetadataColumn col : getSourceColumns()) {
                // if find the use in output connection, then retrieve the column
                String conName = ""; //$NON-NLS-1$
                // ELT map analysers are matched on the connection's name, all others on its unique
                // name, e.g. "row2.name"; the parameters searched are those of the current node.
                if (nodeAnalysiser instanceof TELTMapNodeColumnAnalysiser) {
                    conName = connection.getName() + "." + col.getLabel(); //$NON-NLS-1$
                } else {
                    conName = connection.getUniqueName() + "." + col.getLabel(); //$NON-NLS-1$
                }
                retrieveSchemaColumnInParameter(nodeElement, source, conName);
            }
            connDataElement.addChildren(nodeElement);
            parentElement.addChildren(connDataElement);
        }
    }

    /**
     * Each parameter of the node that ParameterValueUtil.isUseData reports as using connName
     * becomes a parameter element child of parentElement.
     */
    protected void retrieveSchemaColumnInParameter(DataElement parentElement, INode node, String connName) {
        for (IElementParameter elemParam : node.getElementParameters()) {

            // Checks if parameter uses data.
            if (ParameterValueUtil.isUseData(elemParam, connName)) {
                ParameterDataElement paramElement = DatalineageFactory.eINSTANCE.createParameterDataElement();
                paramElement.setParameters(elemParam);
                parentElement.addChildren(paramElement);
            }

        }
    }

    /**
     * default find all the source columns
     * 
     * @param nodeAnalysiser
     * @param source
     * @param connection
     */
    protected void setColumns(NodeColumnAnalysiser nodeAnalysiser, INode source, IConnection connection) {
        // The base behaviour hands every traced column to the next node, appending it to that
        // analyser's list.
        for (IMetadataColumn col : getSourceColumns()) {
            nodeAnalysiser.getSourceColumns().add(col);
        }
    }

    /**
     * Find the output column by name.
     * 
     * @param outputColumn
     */
    protected IMetadataColumn findOutputColumn(String outputColumn) {
        // Looks up the node's FLOW_MAIN connector and its metadata table, then finds the column
        // through DataHelper.findColumn; returns null when the connector or metadata is absent.
        INodeConnector connectorFromName = getNode().getConnectorFromName(EConnectionType.FLOW_MAIN.getName());
        if (connectorFromName != null) {
            IMetadataTable metadataFromConnector = getNode().getMetadataFromConnector(connectorFromName.getName());
            if (metadataFromConnector != null) {
                return DataHelper.findColumn(metadataFromConnector, outputColumn);
            }
        }
        return null;
    }

    /**
     * 
     * Due to the Reversible. Need to find the input column for the ouputColumn by name.
     * 
     * @param outputColumn
     */
    protected IMetadataColumn findInputColumn(String outputColumn) {
        // Only the first FLOW_MAIN incoming connection is searched, and labels are compared with
        // case-sensitive equals; returns null when there is no such connection or column.
        List<? extends IConnection> incomingConnections = getNode().getIncomingConnections();
        IConnection inConn = null;
        for (IConnection conn : incomingConnections) {
            if (conn.getLineStyle() == EConnectionType.FLOW_MAIN) {
                inConn = conn;
                break;
            }
        }
        if (inConn != null) {
            IMetadataTable metadataTable = inConn.getMetadataTable();
            if (metadataTable != null) {
                for (IMetadataColumn column : metadataTable.getListColumns()) {
                    if (column.getLabel().equals(outputColumn)) {
                        return column;
                    }
                }
            }
        }
        return null;
    }
}
