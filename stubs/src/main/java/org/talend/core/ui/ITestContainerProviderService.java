// Stand-in for the host's test case service interface (the test case feature is not part of this project, so no
// implementation is registered).
package org.talend.core.ui;

import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

import org.talend.core.IService;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface ITestContainerProviderService extends IService {

    /** The repository type of test cases. */
    ERepositoryObjectType getTestCaseObjectType();

    /** The id of the job a test case item was made for. */
    String getOriginalID(Item item);

    boolean isTestContainerItem(Item item);

    /** The editor input of a test case item (a JobEditorInput). */
    Object createTestCaseEditorInput(ProcessItem item, boolean load, String originalJobId, Object version, Object readOnly,
            Object openedFrom);

    /** Loads into the opened test case the content of the given (remote) version; answers the content it had. */
    ProcessType loadRemoteTestContainer(Item item, IProcess2 process, Property property);
}
