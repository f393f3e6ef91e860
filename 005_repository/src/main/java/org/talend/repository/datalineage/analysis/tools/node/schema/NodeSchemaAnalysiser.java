package org.talend.repository.datalineage.analysis.tools.node.schema;

import org.eclipse.core.runtime.Assert;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.repository.datalineage.analysis.tools.node.NodeAnalysiserFactory;
import org.talend.repository.datalineage.analysis.tools.node.column.NodeColumnAnalysiser;
import org.talend.repository.model.datalineage.DataElement;

/**
 * Traces a whole schema from a node: every column of the source table goes along the links of the node, with the
 * column analyser the factory picks for it, and the columns are shown as a schema rather than one by one.
 */
public class NodeSchemaAnalysiser {

    private final INode node;

    private final boolean reversible;

    private IMetadataTable sourceTable;

    public NodeSchemaAnalysiser(INode node, boolean reversible) {
        Assert.isNotNull(node);
        this.node = node;
        this.reversible = reversible;
    }

    public INode getNode() {
        return this.node;
    }

    public boolean isReversible() {
        return this.reversible;
    }

    public IMetadataTable getSourceTable() {
        return this.sourceTable;
    }

    public void setSourceTable(IMetadataTable sourceTable) {
        this.sourceTable = sourceTable;
    }

    /**
     * Returns the elements found (a DataElement[]), or null without a source table or when nothing is traced.
     */
    public Object analysis(IConnection sourceConnection) {
        if (getSourceTable() == null) {
            return null;
        }
        NodeColumnAnalysiser columnAnalysiser = NodeAnalysiserFactory.createNodeColumnAnalysiser(getNode(), isReversible());
        if (columnAnalysiser == null) {
            return null;
        }
        columnAnalysiser.getSourceColumns().addAll(getSourceTable().getListColumns());
        columnAnalysiser.setAnalysisColumn(false);
        DataElement element = columnAnalysiser.analysis(sourceConnection);
        if (element == null) {
            return null;
        }
        return new DataElement[] { element };
    }
}
