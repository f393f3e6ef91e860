// Stand-in for the host's test case service interface (the test case feature is not part of this project, so no
// implementation is registered).
package org.talend.core.ui;

import org.talend.core.IService;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface ITestContainerProviderService extends IService {

    /** The repository type of test cases. */
    ERepositoryObjectType getTestCaseObjectType();

    /** The id of the job a test case item was made for. */
    String getOriginalID(Item item);
}
