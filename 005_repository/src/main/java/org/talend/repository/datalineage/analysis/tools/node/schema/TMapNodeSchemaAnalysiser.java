package org.talend.repository.datalineage.analysis.tools.node.schema;

import org.talend.core.model.process.INode;

/**
 * Schema analyser of a tMap. The walk through the mapper tables is the one of the tMap column analyser, which the
 * factory picks for the node, so nothing differs here yet from the generic schema analyser.
 */
public class TMapNodeSchemaAnalysiser extends NodeSchemaAnalysiser {

    public TMapNodeSchemaAnalysiser(INode node, boolean reversible) {
        super(node, reversible);
    }
}
