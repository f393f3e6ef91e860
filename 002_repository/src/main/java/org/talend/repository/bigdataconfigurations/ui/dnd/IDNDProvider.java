/*
 * Contract for per-type providers used during drag and drop: one method reads a connection value
 * for a target component, and the other writes connection values into a node's parameter. The
 * handler picks a provider by connection type.
 */
package org.talend.repository.bigdataconfigurations.ui.dnd;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public interface IDNDProvider {

    public Object getRepositoryValue(BigdataConfigurationsConnection connection, String value, IMetadataTable table,
            String targetComponent);

    public void setRepositoryValue(BigdataConfigurationsConnection connection, INode node, IElementParameter param);
}
