// Stand-in for the host's test-case model (EMF): a test-case item, whose process is its test container.
package org.talend.testcontainer.core.testConProperties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.ProcessItemImpl;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestContainer;
import org.talend.testcontainer.core.testcontainer.impl.TestContainerPackageImpl;

public class TestContainerItemImpl extends ProcessItemImpl implements TestContainerItem {

    public TestContainerItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TestContainerPackageImpl.init().getTestContainerItem();
    }

    @Override
    public TestContainer getTestContainerProcess() {
        return (TestContainer) getProcess();
    }

    @Override
    public void setTestContainerProcess(TestContainer value) {
        setProcess(value);
    }
}
