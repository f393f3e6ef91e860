// Stand-in for the host's repository object of a function of an SAP connection.
package org.talend.core.repository.model.repositoryObject;

import org.talend.core.model.metadata.builder.connection.AbstractMetadataObject;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.ISubRepositoryObject;
import org.talend.core.model.repository.RepositoryViewObject;

public class SAPFunctionRepositoryObject extends RepositoryViewObject implements ISubRepositoryObject {

    private final SAPFunctionUnit function;

    /** The function, with the property of the SAP connection item that holds it. */
    public SAPFunctionRepositoryObject(Property connectionProperty, SAPFunctionUnit function) {
        super(connectionProperty);
        this.function = function;
    }

    @Override
    public AbstractMetadataObject getAbstractMetadataObject() {
        return function;
    }

    @Override
    public String getLabel() {
        return function.getLabel();
    }

    @Override
    public ERepositoryObjectType getRepositoryObjectType() {
        return ERepositoryObjectType.METADATA_SAP_FUNCTION;
    }
}
