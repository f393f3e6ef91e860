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

    /** The name of the source connector the link leaves from, e.g. "FLOW". */
    default String getConnectorName() {
        return getLineStyle() == null ? null : getLineStyle().getName();
    }

    /** The name that identifies the link in its job (e.g. "row1"); the name unless told otherwise. */
    default String getUniqueName() {
        return getName();
    }
}
