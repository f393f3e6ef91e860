/*
 * Tests the streaming job type against a repository logged on in a temporary workspace. Helpers
 * create stored streaming job items with a chosen framework, and unsaved test-case items that
 * point at them. The tests check when paste is enabled between the streaming and the standard job
 * folders, and which job model and test-case model each framework gets.
 */
package org.talend.repository.storm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.repository.spark.editor.SparkStreamingProcess;
import org.talend.repository.spark.editor.TestCaseSparkStreamingProcess;
import org.talend.repository.storm.actions.ConvertStormProcessAction;
import org.talend.repository.storm.editor.StormProcess;
import org.talend.repository.storm.editor.StormProcessEditorInput;
import org.talend.repository.storm.stormProperties.StormProcessItem;
import org.talend.repository.storm.stormProperties.StormPropertiesFactory;
import org.talend.repository.storm.util.StormJobUtil;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testConProperties.impl.TestContainerItemImpl;
import org.talend.testcontainer.core.testcontainer.impl.TestContainerImpl;

import host.Launcher;

/** The older copy of the streaming job type, used directly (the host registers 018's copy). */
class StormJobsTest {

    /**
     * A fresh directory for each test, used as the workspace of that test's logon.
     */
    @TempDir
    Path workspace;

    @AfterEach
    void clearClipboard() {
        // Tests leave a copied selection in the shared local transfer; clearing it stops one
        // test's clipboard from enabling paste in the next test.
        LocalSelectionTransfer.getTransfer().setSelection(null);
    }

    private static Property property(String label, String framework) {
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        // Each property takes a new ID from the repository, so no two items created here share an
        // ID.
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        // A null framework leaves FRAMEWORK unset, as for the test-case items.
        if (framework != null) {
            property.getAdditionalProperties().put("FRAMEWORK", framework); //$NON-NLS-1$
        }
        return property;
    }

    private static StormProcessItem stormJob(String label, String framework) throws Exception {
        StormProcessItem item = StormPropertiesFactory.eINSTANCE.createStormProcessItem();
        item.setProperty(property(label, framework));
        item.setState(PropertiesFactory.eINSTANCE.createItemState());
        // The item gets a state and an empty process type before it is stored.
        item.setProcess(TalendFileFactory.eINSTANCE.createProcessType());
        // The item is stored at the root path; the tests then find it under the Big Data Streaming
        // folder.
        ProxyRepositoryFactory.getInstance().create(item, org.eclipse.core.runtime.Path.EMPTY);
        return item;
    }

    private static boolean pasteEnabledOn(String target) {
        // A new action is made for each check, initialised with the target folder node as its
        // selection and no viewer. Its enablement then depends on what the caller put in the local
        // transfer.
        ConvertStormProcessAction action = new ConvertStormProcessAction();
        action.init(null, new StructuredSelection(Launcher.findNode(target)));
        return action.isEnabled();
    }

    @Test
    void copiedStreamingJobsPasteIntoStandardFoldersAndBack() throws Exception {
        Launcher.logon(workspace.toFile(), "Storm", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
        // A copied streaming job can be pasted into the standard Job Designs folder but not back
        // into its own folder.
        stormJob("clicks", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        LocalSelectionTransfer.getTransfer()
                .setSelection(new TreeSelection(new TreePath(new Object[] { Launcher.findNode("Big Data Streaming/clicks") }))); //$NON-NLS-1$
        assertTrue(pasteEnabledOn("Job Designs")); //$NON-NLS-1$
        assertFalse(pasteEnabledOn("Big Data Streaming")); //$NON-NLS-1$
        // In reverse, a standard job can be pasted into Big Data Streaming but not into Job
        // Designs.
        LocalSelectionTransfer.getTransfer()
                .setSelection(new TreeSelection(new TreePath(new Object[] { Launcher.findNode("Job Designs/sample_job") }))); //$NON-NLS-1$
        assertTrue(pasteEnabledOn("Big Data Streaming")); //$NON-NLS-1$
        assertFalse(pasteEnabledOn("Job Designs")); //$NON-NLS-1$
    }

    @Test
    void jobModelsAndTestCasesFollowTheFramework() throws Exception {
        Launcher.logon(workspace.toFile(), "Storm", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
        StormProcessItem spark = stormJob("spark", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        StormProcessItem storm = stormJob("storm", "Storm"); //$NON-NLS-1$ //$NON-NLS-2$
        // The FRAMEWORK property alone decides the model. Spark Streaming gives a
        // SparkStreamingProcess and Storm gives a StormProcess, both through the util and through
        // the editor input.
        assertInstanceOf(SparkStreamingProcess.class, StormJobUtil.getProcessFromItem(spark, false));
        assertInstanceOf(StormProcess.class, StormJobUtil.getProcessFromItem(storm, false));
        assertInstanceOf(StormProcess.class, new StormProcessEditorInput(storm, true).getLoadedProcess());

        StormProcessService service = new StormProcessService();
        // The service finds the framework through the tested job's ID: a Spark Streaming job gives
        // its test-case model, and a Storm job gives null.
        assertInstanceOf(TestCaseSparkStreamingProcess.class, service.createBigdataProcess(testCase(spark)));
        assertNull(service.createBigdataProcess(testCase(storm)));
    }

    private static TestContainerItem testCase(StormProcessItem tested) {
        TestContainerItem item = new TestContainerItemImpl();
        // The label is the tested job's label with a case_ prefix, such as case_spark, and the
        // item carries no FRAMEWORK of its own.
        item.setProperty(property("case_" + tested.getProperty().getLabel(), null)); //$NON-NLS-1$
        TestContainerImpl container = new TestContainerImpl();
        // The container's original job ID is the only link to the tested job.
        container.setOriginalJobID(tested.getProperty().getId());
        item.setTestContainerProcess(container);
        return item;
    }
}
