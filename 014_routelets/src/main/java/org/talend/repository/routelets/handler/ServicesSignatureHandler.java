/*
 * Limits the inherited signature handler to one repository type, which is looked up by the name
 * SERVICES.
 */
package org.talend.repository.routelets.handler;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.tis.handler.item.RepositoryTypesSignatureHandler;

public class ServicesSignatureHandler extends RepositoryTypesSignatureHandler {

    /**
     * The type is resolved by name once, when the class is first initialized, and kept for every
     * instance.
     */
    private static ERepositoryObjectType[] servicesType = new ERepositoryObjectType[] { ERepositoryObjectType
            .valueOf("SERVICES") };//$NON-NLS-1$

    @Override
    protected ERepositoryObjectType[] getRepositoryTypes() {
        return servicesType;
    }

}
