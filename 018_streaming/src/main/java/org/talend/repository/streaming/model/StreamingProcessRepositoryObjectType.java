/*
 * Holds the PROCESS_STORM key and resolves it once, at class load, to the ERepositoryObjectType
 * used by the streaming handlers.
 */
package org.talend.repository.streaming.model;

import org.talend.core.model.repository.ERepositoryObjectType;

public class StreamingProcessRepositoryObjectType {

    public static final String PROCESS_STORM = "PROCESS_STORM"; //$NON-NLS-1$

    public static final ERepositoryObjectType streamingProcessType = ERepositoryObjectType.valueOf(ERepositoryObjectType.class,
            PROCESS_STORM);

}
