// Stand-in for the host's finder of rules metadata in the repository tree: it looks for an item's node under the
// top node of the rules, and of the types a subclass adds.
package org.talend.repository.metadata.seeker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.seeker.AbstractJobRepoViewSeeker;

public abstract class AbstractRulesManagementRepoViewSeeker extends AbstractJobRepoViewSeeker {

    @Override
    protected List<ERepositoryObjectType> getPreExpandTypes() {
        return new ArrayList<ERepositoryObjectType>(Arrays.asList(ERepositoryObjectType.METADATA_FILE_RULES));
    }

    /** The rules type, in a list the subclass may add to. */
    @Override
    protected List<ERepositoryObjectType> getValidationTypes() {
        return new ArrayList<ERepositoryObjectType>(Arrays.asList(ERepositoryObjectType.METADATA_FILE_RULES));
    }
}
