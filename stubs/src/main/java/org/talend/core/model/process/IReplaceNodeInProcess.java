// Stand-in for the host's extension that may replace a node of a job before code generation.
package org.talend.core.model.process;

import java.util.List;

public interface IReplaceNodeInProcess {

    /** May add, remove or replace nodes of the list around the given node. */
    void rebuildGraphicProcessFromNode(INode node, List<INode> graphicalNodeList);
}
