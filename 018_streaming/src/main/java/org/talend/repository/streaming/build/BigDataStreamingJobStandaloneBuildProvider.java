/*
 * Ties the standalone build of streaming jobs to the storm process repository type, leaving all
 * other build steps to the parent provider.
 */
package org.talend.repository.streaming.build;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.core.build.StandardJobStandaloneBuildProvider;

public class BigDataStreamingJobStandaloneBuildProvider extends StandardJobStandaloneBuildProvider {

    @Override
    protected ERepositoryObjectType getObjectType() {
        return ERepositoryObjectType.PROCESS_STORM;
    }

}
