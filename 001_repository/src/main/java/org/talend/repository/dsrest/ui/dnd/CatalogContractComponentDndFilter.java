/*
 * Limits drag-and-drop filtering to REST metadata items whose connection has the catalog source
 * type. For other items the repository type is null and nothing is excepted. For catalog contracts
 * the parent class supplies the type and tRESTRequest and cREST are excepted. valid never accepts
 * a component.
 */
package org.talend.repository.dsrest.ui.dnd;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.DefaultRepositoryComponentDndFilter;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;

public class CatalogContractComponentDndFilter extends DefaultRepositoryComponentDndFilter {

    private static final String REST_REQUEST_COMPONENT = "tRESTRequest";

    private static final String CAMEL_REST_COMPONENT = "cREST";

    @Override
    public String getRepositoryType(Item item, ERepositoryObjectType type) {
        // Items that are not catalog contracts get null instead of the inherited repository type.
        return isCatalogContract(item) ? super.getRepositoryType(item, type) : null;
    }

    public boolean except(Item item, ERepositoryObjectType type, RepositoryNode selectedNode, IComponent component,
            String repositoryType) {
        // A null component or a non-catalog item is never excepted, so the name check below only
        // runs for catalog contracts.
        if (!isCatalogContract(item) || component == null) {
            return false;
        }
        String componentName = component.getName();
        if (REST_REQUEST_COMPONENT.equals(componentName) || CAMEL_REST_COMPONENT.equals(componentName)) {
            return true;
        }
        return false;
    }

    public boolean valid(Item item, ERepositoryObjectType type, RepositoryNode selectedNode, IComponent component,
            String repositoryType) {
        return false;
    }

    private static boolean isCatalogContract(Item item) {
        if (!(item instanceof DataServiceRESTMetadataFileConnectionItem)) {
            return false;
        }
        // A null connection or any other source type yields false; calling equals on the enum's
        // value tolerates a null source type.
        DataServiceRESTMetadataFileConnection connection = (DataServiceRESTMetadataFileConnection) ((DataServiceRESTMetadataFileConnectionItem) item)
                .getConnection();
        if (connection != null
                && ESourceType.QLIK_CATALOG.getSourceType().equals(connection.getSourceType())) {
            return true;
        }
        return false;
    }
}
