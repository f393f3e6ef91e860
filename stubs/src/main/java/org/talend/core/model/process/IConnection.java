// Stand-in for the host's connection between two nodes of a job.
package org.talend.core.model.process;

import org.talend.core.model.metadata.IMetadataTable;

public interface IConnection extends IElement {

    String getName();

    INode getSource();

    INode getTarget();

    EConnectionType getLineStyle();

    IMetadataTable getMetadataTable();

    boolean isActivate();
}
