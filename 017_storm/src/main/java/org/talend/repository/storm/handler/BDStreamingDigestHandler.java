/*
 * Tells the inherited digest handler which repository types to process: a one-entry array holding
 * the Storm process type.
 */
package org.talend.repository.storm.handler;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.tis.handler.item.RepositoryTypesDigestHandler;
import org.talend.repository.storm.model.StormProcessRepositoryObjectType;

public class BDStreamingDigestHandler extends RepositoryTypesDigestHandler {

    /**
     * Static and returned as is, so every call hands back this same array instance.
     */
    private static ERepositoryObjectType[] bdStreamingTypes = {
            StormProcessRepositoryObjectType.stormProcessType
    };

    @Override
    protected ERepositoryObjectType[] getRepositoryTypes() {
        return bdStreamingTypes;
    }

}
