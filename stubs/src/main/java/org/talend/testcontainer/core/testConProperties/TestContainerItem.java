// Stand-in for the host's test-case item (EMF): a job item whose process is a test container.
package org.talend.testcontainer.core.testConProperties;

import org.talend.core.model.properties.ProcessItem;
import org.talend.testcontainer.core.testcontainer.TestContainer;

public interface TestContainerItem extends ProcessItem {

    TestContainer getTestContainerProcess();

    void setTestContainerProcess(TestContainer value);
}
