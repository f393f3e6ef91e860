/*
 * Widens the parent seeker's set of node types to include BRMS metadata, so BRMS nodes pass its
 * checks.
 */
package org.talend.repository.brms.ui.viewer.seeker;

import java.util.List;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.metadata.seeker.AbstractRulesManagementRepoViewSeeker;

/**
 * Repository Seeker class for BRMS node.
 * 
 */
public class BRMSRepositorySeeker extends AbstractRulesManagementRepoViewSeeker {

    @Override
    protected List<ERepositoryObjectType> getValidationTypes() {
        // Starts from the parent's list and appends the BRMS type to that same list instead of
        // building a new one.
        List<ERepositoryObjectType> types = super.getValidationTypes();
        types.add(ERepositoryObjectType.METADATA_FILE_BRMS);

        return types;
    }

}
