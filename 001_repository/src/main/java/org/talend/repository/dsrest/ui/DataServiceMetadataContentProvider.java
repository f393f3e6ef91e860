/*
 * Content provider that roots its part of the repository tree at the project's top node for the
 * REST data service metadata type. Everything else is inherited.
 */
package org.talend.repository.dsrest.ui;

import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.view.di.metadata.content.AbstractMetadataContentProvider;

public class DataServiceMetadataContentProvider extends AbstractMetadataContentProvider {

    @Override
    protected RepositoryNode getTopLevelNodeFromProjectRepositoryNode(ProjectRepositoryNode projectRepoNode) {
        return projectRepoNode.getRootRepositoryNode(RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST);
    }

}
