/*
 * Configures the job repository-view seeker by keeping the base class's pre-expanded types
 * unchanged and adding the Storm process type to the types it validates.
 */
package org.talend.repository.storm.ui.viewer.seeker;

import java.util.List;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.seeker.AbstractJobRepoViewSeeker;
import org.talend.repository.storm.model.StormProcessRepositoryObjectType;

public class StormJobRepositorySeeker extends AbstractJobRepoViewSeeker {

    @Override
    protected List<ERepositoryObjectType> getPreExpandTypes() {
        return super.getPreExpandTypes();
    }

    @Override
    protected List<ERepositoryObjectType> getValidationTypes() {
        List<ERepositoryObjectType> validationTypes = super.getValidationTypes();
        // This adds to the list the base class returns, so that list must be modifiable or the add
        // throws.
        validationTypes.add(StormProcessRepositoryObjectType.stormProcessType);
        return validationTypes;
    }
}
