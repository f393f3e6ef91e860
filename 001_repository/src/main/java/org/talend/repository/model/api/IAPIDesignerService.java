package org.talend.repository.model.api;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.wizard.IWizardContainer;
import org.talend.core.IService;
import org.talend.repository.model.api.exceptions.APIDesignerException;

/**
 * Defines the main APIs to communicate with an API Designer service, locally, remotly or an API Handler...
 *
 */
public interface IAPIDesignerService extends IService {

    /**
     * The monitor is a wizard container. Every method may throw APIDesignerException or its
     * subclasses, which are unchecked.
     */
    List<APIDefinition> getAPIList(IWizardContainer monitor) throws APIDesignerException;

    Path getAPIFromId(String definitionId, IWizardContainer monitor) throws APIDesignerException;

    String getAPIDocumentationURLFromId(String definitionId) throws APIDesignerException;

    String getAPIDesignerURLFromId(String definitionId) throws APIDesignerException;

    String getAPITesterURLFromId(String definitionId, String importCodeToTest) throws APIDesignerException;


    CatalogPublication getCatalogPublication(String publicationId, IWizardContainer monitor) throws APIDesignerException;

    CatalogContract getCatalogContract(String publicationId, IWizardContainer monitor) throws APIDesignerException;

    /**
     * Writes the contract of a Catalog publication to a temporary OpenAPI 3 file and returns its path.
     */
    Path convertCatalogContract(CatalogContract contract) throws APIDesignerException;
}
