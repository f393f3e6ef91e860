/*
 * Turns an API-first component node into the stored contract content of the REST metadata item it
 * points to. The repository id bound on the node leads to that item's latest version, which must
 * be a REST metadata file connection item holding a matching connection. For Catalog-sourced
 * connections, CatalogContractIntegritySupport.verify checks the contract first, and the result
 * carries both the verified contract bytes and the metadata bytes. Other sources carry the
 * connection's stored file content instead. Missing data or any failure yields null, except
 * integrity failures, which propagate.
 */
package org.talend.repository.dsrest.apifirst;

import org.talend.apifirst.core.contract.CatalogContractIntegrityException;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.apifirst.ApiContractNodeResolver;
import org.talend.designer.core.apifirst.ApiContractRepositoryContent;
import org.talend.designer.core.apifirst.ApiContractRepositoryResolver;
import org.talend.repository.dsrest.catalog.CatalogContractIntegritySupport;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;

/**
 * Resolves the stored REST descriptor attached to an API-first component through the component parameter bound by
 * {@code ApiContractNodeResolver}.
 */
public class DsRestApiContractRepositoryResolver implements ApiContractRepositoryResolver {

    @Override
    public ApiContractRepositoryContent resolve(INode apiContractNode) {
        String repositoryId = ApiContractNodeResolver.getRepositoryId(apiContractNode);
        // No bound id means the node is not linked to a repository item.
        if (repositoryId == null) {
            return null;
        }

        try {
            // Only the newest version is read, so the result's version number is that of the
            // latest stored item.
            IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getLastVersion(repositoryId);
            if (object == null || object.getProperty() == null) {
                return null;
            }

            Item item = object.getProperty().getItem();
            if (!(item instanceof DataServiceRESTMetadataFileConnectionItem)) {
                return null;
            }
            DataServiceRESTMetadataFileConnectionItem restItem = (DataServiceRESTMetadataFileConnectionItem) item;
            if (!(restItem.getConnection() instanceof DataServiceRESTMetadataFileConnection)) {
                return null;
            }
            DataServiceRESTMetadataFileConnection connection =
                    (DataServiceRESTMetadataFileConnection) restItem.getConnection();
            // The constant is compared first, so a null source type takes the plain branch instead
            // of failing.
            if (ESourceType.QLIK_CATALOG.getSourceType().equals(connection.getSourceType())) {
                CatalogContractIntegritySupport.Resources resources =
                        CatalogContractIntegritySupport.verify(restItem);
                return new ApiContractRepositoryContent(repositoryId, object.getVersion(),
                        connection.getSourceType(), connection.getIdentifier(),
                        resources.getContractBytes(), resources.getMetadataBytes());
            }
            return new ApiContractRepositoryContent(repositoryId, object.getVersion(),
                    connection.getSourceType(), connection.getIdentifier(), connection.getFileContent());
        } catch (CatalogContractIntegrityException exception) {
            // Must come before the general catch: the integrity exception is unchecked, so without
            // this clause a verification failure would become a null result.
            throw exception;
        } catch (Exception exception) {
            return null;
        }
    }
}
