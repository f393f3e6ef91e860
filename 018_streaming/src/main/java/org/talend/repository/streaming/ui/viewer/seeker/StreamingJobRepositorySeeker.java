/*
 * Extends the job repository seeker so that nodes of the streaming process type also pass its
 * validation, while the pre-expand types stay exactly as inherited.
 */
package org.talend.repository.streaming.ui.viewer.seeker;

import java.util.List;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.seeker.AbstractJobRepoViewSeeker;
import org.talend.repository.streaming.model.StreamingProcessRepositoryObjectType;

public class StreamingJobRepositorySeeker extends AbstractJobRepoViewSeeker {

    @Override
    protected List<ERepositoryObjectType> getPreExpandTypes() {
        // Delegates unchanged, so the inherited pre-expand list applies to streaming nodes as
        // well.
        return super.getPreExpandTypes();
    }

    @Override
    protected List<ERepositoryObjectType> getValidationTypes() {
        List<ERepositoryObjectType> validationTypes = super.getValidationTypes();
        // Adds to the list the superclass returned, so that list must be modifiable or this call
        // throws.
        validationTypes.add(StreamingProcessRepositoryObjectType.streamingProcessType);
        return validationTypes;
    }

}
