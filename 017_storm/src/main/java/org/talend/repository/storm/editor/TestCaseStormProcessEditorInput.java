/*
 * Editor input for a test case of a streaming job. The model comes from StormProcessService for
 * the test item. Once the model is loaded, a test container model is given the tested job's ID and
 * the test nodes.
 */
package org.talend.repository.storm.editor;

import java.util.List;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.storm.StormProcessService;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;
import org.talend.testcontainer.core.ui.models.JobTestContainerProcess;

/**
 * Editor input of a test case of a streaming job: the test-case model of the tested job's framework, which gets the
 * tested job and nodes.
 */
public class TestCaseStormProcessEditorInput extends StormProcessEditorInput {

    public TestCaseStormProcessEditorInput(TestContainerItem item, boolean load, String originalJobID, List<INode> testNodes,
            Boolean lastVersion, Boolean readOnly) throws PersistenceException {
        super(item, load, lastVersion, readOnly);
        // Only test container models take the job ID and the test nodes; any other loaded model is
        // left unchanged.
        if (getLoadedProcess() instanceof AbstractTestContainer) {
            ((AbstractTestContainer) getLoadedProcess()).setOriginalJobID(originalJobID);
            ((AbstractTestContainer) getLoadedProcess()).setTestNodes(testNodes);
        }
    }

    @Override
    protected Process createProcess() {
        // The service can return null, as it does for a test case of a Storm-framework job; null
        // fails the instanceof test, so a JobTestContainerProcess with a null second argument is
        // used instead.
        IProcess2 process = new StormProcessService().createBigdataProcess(getItem());
        return process instanceof Process ? (Process) process : new JobTestContainerProcess(getItem().getProperty(), null);
    }
}
