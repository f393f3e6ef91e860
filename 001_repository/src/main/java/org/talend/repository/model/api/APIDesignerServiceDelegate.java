/*
 * Forwards each IAPIDesignerService call to the service found in GlobalServiceRegister, or answers
 * null when no such service is registered. The lookup happens once, when an instance is built, and
 * its outcome is kept in isServiceAvailable and apiDesignerService, so an existing instance does
 * not see a service registered later. getInstance hands out one shared instance created on its
 * first call, while the public constructor can also build separate instances that do their own
 * lookup. Callers can check isServiceAvailable first to tell a null meaning no service from a null
 * returned by the service itself.
 */
package org.talend.repository.model.api;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.wizard.IWizardContainer;
import org.talend.core.GlobalServiceRegister;
import org.talend.repository.model.api.exceptions.APIDesignerException;

/**
 * Provide a delegate API Designer service class.
 *
 */
public class APIDesignerServiceDelegate implements IAPIDesignerService {

    /**
     * Stays null until the first call to getInstance creates it.
     */
    private static APIDesignerServiceDelegate instance;

    /**
     * Stays null when no service was registered at construction, and is only dereferenced behind
     * the isServiceAvailable check.
     */
    private IAPIDesignerService apiDesignerService;

    private boolean isServiceAvailable = false;

    /**
     * 
     * Return the unique instance of {@link APIDesignerServiceDelegate}.
     * 
     * @return an instance of the {@link APIDesignerServiceDelegate} class.
     */
    public static APIDesignerServiceDelegate getInstance() {
        if (instance == null) {
            instance = new APIDesignerServiceDelegate();
        }
        return instance;
    }

    public APIDesignerServiceDelegate() {
        // Checks registration before fetching, so getService runs only when a service exists;
        // otherwise both fields keep their defaults of false and null.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IAPIDesignerService.class)) {
            isServiceAvailable = true;
            apiDesignerService = (IAPIDesignerService) GlobalServiceRegister.getDefault()
                    .getService(IAPIDesignerService.class);
        }
    }

    /**
     * 
     * Is the API designer feature and Service are available ?.
     * 
     * @return the availability of the API designer service.
     */
    public boolean isServiceAvailable() {
        return isServiceAvailable;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.repository.model.api.IAPIDesignerService#getAPIList()
     */
    @Override
    public List<APIDefinition> getAPIList(IWizardContainer monitor) throws APIDesignerException {
        // Any APIDesignerException thrown by the underlying service reaches the caller unchanged,
        // since none of these methods catch it.
        return isServiceAvailable ? apiDesignerService.getAPIList(monitor) : null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.repository.model.api.IAPIDesignerService#getAPIFromId()
     */
    @Override
    public Path getAPIFromId(String id, IWizardContainer monitor) throws APIDesignerException {
        return isServiceAvailable ? apiDesignerService.getAPIFromId(id, monitor) : null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.repository.model.api.IAPIDesignerService#getAPIDocumentationURLFromId()
     */
    @Override
    public String getAPIDocumentationURLFromId(String id) {
        return isServiceAvailable ? apiDesignerService.getAPIDocumentationURLFromId(id) : null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.repository.model.api.IAPIDesignerService#getAPIDesignerURLFromId()
     */
    @Override
    public String getAPIDesignerURLFromId(String id) {
        return isServiceAvailable ? apiDesignerService.getAPIDesignerURLFromId(id) : null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.repository.model.api.IAPIDesignerService#getAPITesterURLFromId()
     */
    @Override
    public String getAPITesterURLFromId(String id, String url) {
        return isServiceAvailable ? apiDesignerService.getAPITesterURLFromId(id, url) : null;
    }

    @Override
    public CatalogPublication getCatalogPublication(String publicationId, IWizardContainer monitor)
            throws APIDesignerException {
        return isServiceAvailable ? apiDesignerService.getCatalogPublication(publicationId, monitor) : null;
    }

    @Override
    public CatalogContract getCatalogContract(String publicationId, IWizardContainer monitor) throws APIDesignerException {
        return isServiceAvailable ? apiDesignerService.getCatalogContract(publicationId, monitor) : null;
    }

    @Override
    public Path convertCatalogContract(CatalogContract contract) throws APIDesignerException {
        // Returns null rather than a path when no service is available, so a caller that opens the
        // returned file must check for null first.
        return isServiceAvailable ? apiDesignerService.convertCatalogContract(contract) : null;
    }
}
