/*
 * Holds the "PROCESS_STORM" name and the repository object type looked up by that name once, at
 * class initialisation, for other classes to share.
 */
package org.talend.repository.storm.model;

import org.talend.core.model.repository.ERepositoryObjectType;

public class StormProcessRepositoryObjectType {

    public final static String PROCESS_STORM = "PROCESS_STORM"; //$NON-NLS-1$

    public static final ERepositoryObjectType stormProcessType = ERepositoryObjectType
            .valueOf(ERepositoryObjectType.class, PROCESS_STORM);

}
