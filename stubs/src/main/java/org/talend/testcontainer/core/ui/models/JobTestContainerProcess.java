// Stand-in for the host's test-case job model of a standard job.
package org.talend.testcontainer.core.ui.models;

import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Property;

public class JobTestContainerProcess extends AbstractTestContainer {

    private final IProcess2 parentProcess;

    /** The parent is the job under test, when it is known. */
    public JobTestContainerProcess(Property property, IProcess2 parentProcess) {
        super(property);
        this.parentProcess = parentProcess;
    }

    public IProcess2 getParentProcess() {
        return parentProcess;
    }
}
