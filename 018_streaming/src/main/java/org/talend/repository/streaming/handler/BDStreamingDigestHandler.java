/*
 * Narrows the inherited repository-type digest handling to streaming jobs by supplying a
 * one-element type array holding only the streaming process type.
 */
package org.talend.repository.streaming.handler;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.tis.handler.item.RepositoryTypesDigestHandler;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;

public class BDStreamingDigestHandler extends RepositoryTypesDigestHandler {

    /**
     * Built once when the class loads, from the type resolved in
     * StreamingProcessRepositoryObjectType.
     */
    private static ERepositoryObjectType[] bdStreamingTypes = new ERepositoryObjectType[] {
            StreamingProcessRepositoryObjectType.streamingProcessType };

    @Override
    protected ERepositoryObjectType[] getRepositoryTypes() {
        return bdStreamingTypes;
    }
}
