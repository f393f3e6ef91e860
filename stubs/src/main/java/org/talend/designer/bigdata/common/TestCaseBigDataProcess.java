// Stand-in for the host's test-case job model of a big-data job: its code-generation graph comes from the
// subclass (IBigDataProcess.getOrCreateDataProcess).
package org.talend.designer.bigdata.common;

import org.talend.core.model.properties.Property;
import org.talend.testcontainer.core.ui.models.JobTestContainerProcess;

public abstract class TestCaseBigDataProcess extends JobTestContainerProcess {

    public TestCaseBigDataProcess(Property property) {
        super(property, null);
    }
}
