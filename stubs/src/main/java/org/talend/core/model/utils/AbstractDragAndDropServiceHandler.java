// Stand-in for the host's handler of a kind of repository metadata dropped on a job: the components it offers,
// the component it creates, and the values it gives that component's parameters.
package org.talend.core.model.utils;

import java.util.List;
import java.util.Map;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public abstract class AbstractDragAndDropServiceHandler {

    public abstract boolean canHandle(Connection connection);

    /**
     * The value of the parameter named by value for the target component, taken from the connection; contextMap may
     * hold the target node under "NODE".
     */
    public abstract Object getComponentValue(Connection connection, String value, IMetadataTable table,
            String targetComponent, Map<Object, Object> contextMap);

    public abstract List<IComponent> filterNeededComponents(Item item, RepositoryNode seletetedNode,
            ERepositoryObjectType type);

    public abstract IComponentName getCorrespondingComponentName(Item item, ERepositoryObjectType type);

    public abstract ERepositoryObjectType getType(String repositoryType);

    public abstract void handleTableRelevantParameters(Connection connection, IElement ele, IMetadataTable metadataTable);

    public abstract void setComponentValue(Connection connection, INode node, IElementParameter param);

    /** Whether the data viewer can show the table of the connection. */
    public boolean isValidForDataViewer(Connection connection, IMetadataTable metadataTable) {
        return false;
    }
}
