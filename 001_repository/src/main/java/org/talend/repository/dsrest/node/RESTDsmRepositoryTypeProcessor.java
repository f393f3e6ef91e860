/*
 * Repository tree processor restricted to the REST data service metadata type.
 * selectRepositoryNode decides which nodes are shown in the viewer through a fixed sequence of
 * checks on the node's content type and node type. isSelectionValid then accepts a node by
 * matching its object type against the processor's repository type string.
 */
package org.talend.repository.dsrest.node;

import org.eclipse.jface.viewers.Viewer;
import org.talend.core.model.metadata.MetadataTable;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.processor.SingleTypeProcessor;

public class RESTDsmRepositoryTypeProcessor extends SingleTypeProcessor {

    /**
     * @param repositoryType
     */
    public RESTDsmRepositoryTypeProcessor(final String repositoryType) {
        super(repositoryType);
    }

    @Override
    protected ERepositoryObjectType getType() {
        return RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST;
    }

    @Override
    protected boolean selectRepositoryNode(final Viewer viewer, RepositoryNode dragSource, final RepositoryNode dropTarget) {
        final String repositoryType = getRepositoryType();
        // Without a target node or a repository type string, nothing is accepted.
        if (dropTarget != null && repositoryType != null) {

            final ERepositoryObjectType repObjType = (ERepositoryObjectType) dropTarget
                    .getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);

            // Referenced-project containers and system folders are accepted unconditionally so
            // their contents can still be reached.
            if (repObjType == ERepositoryObjectType.REFERENCED_PROJECTS) {
                return true;
            }

            if (dropTarget.getType() == IRepositoryNode.ENodeType.SYSTEM_FOLDER) {
                return true;
            }

            // A user folder is accepted only if it holds REST data service metadata; folders of
            // other types are filtered out.
            if (dropTarget.getType() == IRepositoryNode.ENodeType.SIMPLE_FOLDER) {
                return isValidFolder(dropTarget);
            }

            // Any other node is accepted when it carries an item, except metadata table nodes;
            // nodes without an item are rejected.
            final IRepositoryViewObject object = dropTarget.getObject();
            if (object != null && object.getProperty().getItem() != null) {
                if (object instanceof MetadataTable) {
                    return false;
                }
                final Item item = object.getProperty().getItem();
                if (item instanceof FolderItem) {
                    return true;
                }
                return true;
            }

            return false;
        }
        return false;
    }

    private boolean isValidFolder(IRepositoryNode node) {
        // Compares type name strings, so a folder whose content type is unset counts as invalid.
        if (node.getContentType() != null
                && node.getContentType().getType().equals(RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.getType())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSelectionValid(final RepositoryNode selectedNode) {
        final String repositoryType = getRepositoryType();
        if (selectedNode != null && selectedNode.getObjectType() != null && repositoryType != null) {
            // A substring test rather than equality: the node's type name may appear anywhere
            // inside the repository type string.
            return repositoryType.contains(selectedNode.getObjectType().getType());
        }
        return false;
    }
}
