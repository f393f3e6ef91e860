/*
 * Column analyser for aggregate nodes that derives lineage from the node's OPERATIONS table, not
 * from a plain copy of the traced columns. Each table row holds INPUT_COLUMN, OUTPUT_COLUMN and
 * FUNCTION values, given as an Integer index or a String name and resolved by the private helpers.
 * A row whose input column matches a traced column becomes a column element with an expression
 * such as "sum(row1.amount)". The output or input column found is stored in tmpSourceColumns. The
 * overridden setColumns passes only that list downstream, which relies on analysis building the
 * node element before it follows connections.
 */
package org.talend.repository.datalineage.analysis.tools.node.column;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.INodeConnector;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.datalineage.analysis.manager.DataLineageManager;
import org.talend.repository.model.datalineage.ColumnDataElement;
import org.talend.repository.model.datalineage.ColumnOperation;
import org.talend.repository.model.datalineage.DatalineageFactory;
import org.talend.repository.model.datalineage.NodeDataElement;

public class TAggregateRowNodeColumnAnalysiser extends NodeColumnAnalysiser {

    /**
     * Keys of the operations table parameter and of each row map within it.
     */
    private static final String NAME_OPERATIONS = "OPERATIONS"; //$NON-NLS-1$

    private static final String NAME_FUNCTION = "FUNCTION"; //$NON-NLS-1$

    private static final String NAME_OUTPUT_COLUMN = "OUTPUT_COLUMN"; //$NON-NLS-1$

    private static final String NAME_INPUT_COLUMN = "INPUT_COLUMN"; //$NON-NLS-1$

    /**
     * Columns found while reading the operations table; setColumns hands them to the next analyser
     * in place of the base source columns.
     */
    private final List<IMetadataColumn> tmpSourceColumns = new ArrayList<IMetadataColumn>();

    public TAggregateRowNodeColumnAnalysiser(INode node, boolean reversible) {
        super(node, reversible);
    }

    /**
     * Replaces the base schema element completely: no SchemaDataElement is created, and column
     * elements are added directly to the node element.
     */
    @Override
    protected void checkAndCreateColumnsElement(NodeDataElement nodeElement, IConnection sourceConnection) {
        checkOperations(nodeElement, sourceConnection);
    }

    /**
     * Builds the column elements from the operations table of the component.
     * 
     * @param nodeElement
     * @param sourceConnection
     */
    private void checkOperations(NodeDataElement nodeElement, IConnection sourceConnection) {
        IConnection connection = sourceConnection;
        // A null source connection means this node starts the walk; its first outgoing FLOW_MAIN
        // connection then serves as the reference connection, and with none the method adds
        // nothing.
        boolean started = connection == null;
        if (started) {
            List<? extends IConnection> outgoingConnections = getNode()
                    .getOutgoingConnections(EConnectionType.FLOW_MAIN);
            if (!outgoingConnections.isEmpty()) {
                // get the ouptut connection for tAggregateRow
                connection = outgoingConnections.get(0);
            }
        }
        if (connection == null) {
            return;
        }
        ColumnOperation targetOp = null;
        targetOp = DataLineageManager.retrieveColumnOperation(getNode().getComponent());
        // The parameter value is treated as a list of row maps; any other value type yields no
        // column elements.
        IElementParameter param = getNode().getElementParameter(NAME_OPERATIONS);
        if (param != null) {
            Object value = param.getValue();
            if (value != null && value instanceof List<?>) {
                List<Map<String, Object>> values = (List<Map<String, Object>>) value;
                for (Map<String, Object> line : values) {
                    String inputColumn = getInputColumnName(connection, line.get(NAME_INPUT_COLUMN));
                    String outputColumn = getOutputColumnName(connection, line.get(NAME_OUTPUT_COLUMN));
                    if (inputColumn != null && outputColumn != null) {
                        for (IMetadataColumn col : getSourceColumns()) {
                            // A traced column matches a row by its input label, and also by its
                            // output label when the walk started here or is reversible. A column
                            // that matches several rows produces several elements.
                            if (inputColumn.equals(col.getLabel())
                                    || (started || isReversible()) && outputColumn.equals(col.getLabel())) {

                                String functionCOlumn = getFunctionName(param, line.get(NAME_FUNCTION));
                                IMetadataColumn findColumn = null;
                                IMetadataColumn sourceColumn = null;
                                // findColumn is this node's output column. In reversible mode the
                                // column passed downstream is the same-named column from the first
                                // FLOW_MAIN incoming connection. Rows whose output column is
                                // missing from the node's main metadata are skipped.
                                findColumn = findOutputColumn(outputColumn);
                                if (isReversible()) {
                                    sourceColumn = findInputColumn(inputColumn);
                                } else {
                                    sourceColumn = findColumn;
                                }
                                if (findColumn != null) {

                                    this.tmpSourceColumns.add(sourceColumn);

                                    ColumnDataElement innerColElement = DatalineageFactory.eINSTANCE
                                            .createColumnDataElement();
                                    innerColElement.setParameters(null, findColumn);
                                    innerColElement.setOperation(targetOp);

                                    // Expression format is function(uniqueName.column), e.g.
                                    // function "sum", connection "row1" and input "amount" give
                                    // "sum(row1.amount)"; without a function name no expression is
                                    // set.
                                    if (functionCOlumn != null) {
                                        StringBuffer sb = new StringBuffer();
                                        sb.append(functionCOlumn);
                                        sb.append("("); //$NON-NLS-1$
                                        if (connection != null) {
                                            sb.append(connection.getUniqueName());
                                            sb.append("."); //$NON-NLS-1$
                                        }
                                        // When not started and not reversible the match was on the
                                        // input label, so col's label and inputColumn are the same
                                        // text here.
                                        if (started || isReversible()) {
                                            sb.append(inputColumn);
                                        } else {
                                            sb.append(col.getLabel());
                                        }
                                        sb.append(")"); //$NON-NLS-1$
                                        innerColElement.setExpression(sb.toString());
                                    }
                                    nodeElement.addColumnElement(innerColElement);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the input column label from a column index or a column name.
     * 
     * @param sourceConnection
     * @param colValue
     */
    private String getInputColumnName(IConnection sourceConnection, Object colValue) {
        // An Integer indexes the connection's metadata columns, e.g. index 2 with three columns
        // gives the third label and index 3 gives null. A String is used as is; other types, or
        // missing metadata, give null.
        String inputColumn = null;
        if (colValue instanceof Integer) {
            IMetadataTable metadataTable = sourceConnection.getMetadataTable();
            if (metadataTable != null) {
                List<IMetadataColumn> listColumns = metadataTable.getListColumns();
                Integer index = (Integer) colValue;
                if (listColumns.size() > index) {
                    inputColumn = listColumns.get(index).getLabel();
                }
            }
        } else if (colValue instanceof String) {
            inputColumn = (String) colValue;
        }
        return inputColumn;
    }

    /**
     * Resolves the output column label from a column index or a column name.
     * 
     * @param sourceConnection
     * @param colValue
     */
    private String getOutputColumnName(IConnection sourceConnection, Object colValue) {
        // An Integer is resolved against the connection's target, or its source when reversible,
        // and only when that node is a Node. ELT components use their TABLE connector and all
        // others their FLOW_MAIN connector.
        String outputColumn = null;
        if (colValue instanceof Integer) {
            INode target = sourceConnection.getTarget();
            if (isReversible()) {
                target = sourceConnection.getSource();
            }
            if (target instanceof Node) {
                INodeConnector mainConnector = null;
                if (target.isELTComponent()) {
                    mainConnector = ((Node) target).getConnectorFromType(EConnectionType.TABLE);
                } else {
                    mainConnector = ((Node) target).getConnectorFromType(EConnectionType.FLOW_MAIN);
                }

                IMetadataTable metadataTable = target.getMetadataFromConnector(mainConnector.getName());
                List<IMetadataColumn> listColumns = metadataTable.getListColumns();
                Integer index = (Integer) colValue;
                if (listColumns.size() > index) {
                    outputColumn = listColumns.get(index).getLabel();
                }
            }
        } else if (colValue instanceof String) {
            outputColumn = (String) colValue;
        }
        return outputColumn;
    }

    /**
     * An Integer indexes the list items of the first child parameter named FUNCTION among the
     * table's list items; the scan stops at that child. A String is taken directly, and anything
     * else gives null.
     */
    private String getFunctionName(IElementParameter param, Object funValue) {
        String function = null;
        if (funValue instanceof Integer && param != null) {
            Object[] listItemsValue = param.getListItemsValue();
            if (listItemsValue != null) {
                for (Object obj : listItemsValue) {
                    if (obj instanceof IElementParameter) {
                        IElementParameter valueParam = (IElementParameter) obj;
                        if (valueParam.getName().equals(NAME_FUNCTION)) {
                            Object[] listItemsValue2 = valueParam.getListItemsValue();
                            if (listItemsValue2 != null) {
                                Integer index = (Integer) funValue;
                                if (listItemsValue2.length > index) {
                                    function = (String) listItemsValue2[index];
                                }
                            }
                            break;
                        }
                    }
                }
            }
        } else if (funValue instanceof String) {
            function = (String) funValue;
        }
        return function;
    }

    /**
     * Passes on only the columns found through the operations.
     */
    @Override
    protected void setColumns(NodeColumnAnalysiser nodeAnalysiser, INode source, IConnection connection) {
        // Appends only the columns collected by checkOperations, so the next node sees just the
        // columns the aggregate operations produce.
        nodeAnalysiser.getSourceColumns().addAll(this.tmpSourceColumns);
    }
}
