// Stand-in for the host's node of a job (a component instance), graphical or built for code generation.
package org.talend.core.model.process;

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
}
