// Stand-in for the host's test-case model (EMF package "testcontainer"): the process of a test case.
package org.talend.testcontainer.core.testcontainer.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;
import org.talend.designer.core.model.utils.emf.talendfile.impl.ProcessTypeImpl;
import org.talend.testcontainer.core.testcontainer.TestContainer;

public class TestContainerImpl extends ProcessTypeImpl implements TestContainer {

    private static final int ORIGINAL_JOB_ID = TalendFilePackage.PROCESS_TYPE_FEATURE_COUNT;

    public TestContainerImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TestContainerPackageImpl.init().getTestContainer();
    }

    @Override
    public String getOriginalJobID() {
        return (String) eGet(ORIGINAL_JOB_ID, true, true);
    }

    @Override
    public void setOriginalJobID(String value) {
        eSet(ORIGINAL_JOB_ID, value);
    }

    @Override
    public String getParentVersion() {
        return (String) eGet(ORIGINAL_JOB_ID + 1, true, true);
    }

    @Override
    public void setParentVersion(String value) {
        eSet(ORIGINAL_JOB_ID + 1, value);
    }
}
