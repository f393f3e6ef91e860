/*
 * Node tester for metadata nodes that answers only the OAS connection property, mapping it to the
 * REST data service type. Every other property name, and null, yields null.
 */
package org.talend.repository.dsrest.tester;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.view.di.metadata.tester.CoMetadataNodeTester;

public class RESTDsmNodeTester extends CoMetadataNodeTester {

    
    private static final String IS_OAS_CONNECTION = "isOASConnection";

    /**
     * Returns the REST data service type for the OAS connection property.
     * 
     * @return ERepositoryObjectType
     */
    @Override
    protected ERepositoryObjectType findType(String type) {
        if (type != null && IS_OAS_CONNECTION.equals(type)) {
            return RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST;
        }
        return null;
    }
}
