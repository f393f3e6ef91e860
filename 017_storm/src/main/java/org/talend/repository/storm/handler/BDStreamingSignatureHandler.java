/*
 * Supplies the repository object types that the inherited signature handling covers, narrowing
 * them to the Storm process type.
 */
package org.talend.repository.storm.handler;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.tis.handler.item.RepositoryTypesSignatureHandler;
import org.talend.repository.storm.model.StormProcessRepositoryObjectType;

public class BDStreamingSignatureHandler extends RepositoryTypesSignatureHandler {

    /**
     * One static array, shared by every instance, with a single element.
     */
    private static ERepositoryObjectType[] bdStreamingTypes = { StormProcessRepositoryObjectType.stormProcessType };

    /**
     * Returns that same array object on each call.
     */
    @Override
    protected ERepositoryObjectType[] getRepositoryTypes() {
        return bdStreamingTypes;
    }

}
