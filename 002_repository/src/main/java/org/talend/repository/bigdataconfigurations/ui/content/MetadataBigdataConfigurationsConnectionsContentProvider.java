/*
 * Supplies repository tree content for big data configuration connections. From a project node, it
 * picks the root node registered for the big data configurations connection type, and the
 * inherited metadata content provider handles the rest.
 */
package org.talend.repository.bigdataconfigurations.ui.content;

import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.bigdataconfigurations.ui.node.BigdataConfigurationsRepositoryNodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.view.di.metadata.content.AbstractMetadataContentProvider;

public class MetadataBigdataConfigurationsConnectionsContentProvider extends AbstractMetadataContentProvider {

    @Override
    protected RepositoryNode getTopLevelNodeFromProjectRepositoryNode(ProjectRepositoryNode projectNode) {
        return projectNode.getRootRepositoryNode(
                BigdataConfigurationsRepositoryNodeType.METADATA_BIGDATACONFIGURATIONS_CONNECTIONS);
    }

}
