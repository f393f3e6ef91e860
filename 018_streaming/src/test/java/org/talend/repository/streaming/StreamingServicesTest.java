/*
 * Each test logs on to a new sample project in a JUnit temporary folder, creates streaming jobs
 * straight in the repository and checks the streaming services against them. The value stored in a
 * job's FRAMEWORK property decides which model the editor input, StreamingJobUtil and test cases
 * produce: "Spark Streaming" gives the Spark Streaming models and "Spark Structured Streaming"
 * gives the structured ones. A test case points at its job by id and, optionally, by version, and
 * that link decides its model or leads to null.
 */
package org.talend.repository.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.IStormProcessService;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.ICreateStormProcessService;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.spark.editor.SparkStreamingComponentsHandler;
import org.talend.repository.spark.editor.SparkStreamingProcess;
import org.talend.repository.spark.editor.StructuredStreamProcess;
import org.talend.repository.spark.editor.TestCaseSparkStreamingProcess;
import org.talend.repository.spark.editor.TestCaseStructuredStreamProcess;
import org.talend.repository.streaming.actions.EditStreamingProcessAction;
import org.talend.repository.streaming.editor.TestCaseStreamingProcessEditorInput;
import org.talend.repository.streaming.stormProperties.StormProcessItem;
import org.talend.repository.streaming.ui.EStreamingProcessImage;
import org.talend.repository.streaming.util.StreamingJobUtil;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testConProperties.impl.TestContainerItemImpl;
import org.talend.testcontainer.core.testcontainer.impl.TestContainerImpl;
import org.talend.testcontainer.core.ui.models.JobTestContainerProcess;

import host.Launcher;

/** The host services of the type, opening a job in the streaming editor's input, and test cases. */
class StreamingServicesTest {

    /**
     * A new folder for each test, so each test logs on to its own project.
     */
    @TempDir
    Path workspace;

    /**
     * The streaming service under test, as the host registers it.
     */
    private static IStormProcessService streaming() {
        return GlobalServiceRegister.getDefault().getService(IStormProcessService.class);
    }

    @Test
    void editorInputLoadsTheJobModelOfItsFramework() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        // Registers a component of the SPARKSTREAMING family so the node built below has a
        // component behind it.
        BasicComponent kafka = new BasicComponent("tKafkaInput", "SPARKSTREAMING"); //$NON-NLS-1$ //$NON-NLS-2$
        ComponentsFactoryProvider.getInstance().register(kafka);
        StormProcessItem item = StreamingProjects.createStreamingJob("clicks", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        SparkStreamingProcess designed = new SparkStreamingProcess(item.getProperty());
        // One node is saved into the item, so the reloaded model can be checked by its first node,
        // whose unique name is "tKafkaInput_1".
        designed.addNodeContainer(designed.loadNodeContainer(new Node(kafka, designed), false));
        item.setProcess(designed.saveXmlFile());
        ProxyRepositoryFactory.getInstance().save(item);

        ICreateStormProcessService create = GlobalServiceRegister.getDefault().getService(ICreateStormProcessService.class);
        // The item's "Spark Streaming" framework makes the loaded model a SparkStreamingProcess.
        ProcessEditorInput input = create.getStromProcessEditorInput(item, true);
        assertInstanceOf(SparkStreamingProcess.class, input.getLoadedProcess());
        assertEquals("tKafkaInput_1", input.getLoadedProcess().getGraphicalNodes().get(0).getUniqueName()); //$NON-NLS-1$
        assertInstanceOf(SparkStreamingProcess.class, StreamingJobUtil.getProcessFromItem(item, false));

        // The stored framework is changed on the same item without saving, and the next input's
        // model becomes a StructuredStreamProcess.
        item.getProperty().getAdditionalProperties().put("FRAMEWORK", "Spark Structured Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        assertInstanceOf(StructuredStreamProcess.class, create.getStromProcessEditorInput(item, true, true, true).getLoadedProcess());
        // A plain ProcessItem is not a streaming job, so it gives no model.
        assertNull(StreamingJobUtil.getProcessFromItem(PropertiesFactory.eINSTANCE.createProcessItem(), false));

        RepositoryNode node = Launcher.findNode("Big Data Streaming/clicks"); //$NON-NLS-1$
        // The service builds the edit action already holding the node as its selection.
        EditStreamingProcessAction edit = (EditStreamingProcessAction) create.getEditProcessAction(node);
        assertEquals(node, ((IStructuredSelection) edit.getSelection()).getFirstElement());
        edit.init(null, new StructuredSelection(node));
        assertTrue(edit.isEnabled());
        // A standard job's item is not a StormProcessItem, so the action is disabled.
        edit.init(null, new StructuredSelection(Launcher.findNode("Job Designs/sample_job"))); //$NON-NLS-1$
        assertFalse(edit.isEnabled());
    }

    @Test
    void serviceTellsStreamingJobsTheirFrameworkIconsAndPalettes() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        StormProcessItem spark = StreamingProjects.createStreamingJob("spark", "Spark Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        StormProcessItem structured = StreamingProjects.createStreamingJob("structured", "Spark Structured Streaming"); //$NON-NLS-1$ //$NON-NLS-2$
        IStormProcessService service = streaming();
        assertTrue(service.isStormItem(spark));
        assertFalse(service.isStormItem(PropertiesFactory.eINSTANCE.createProcessItem()));
        // isSparkStreaming and isStructuredStream tell the two jobs apart by their stored
        // framework.
        assertTrue(service.isSparkStreaming(spark));
        assertFalse(service.isSparkStreaming(structured));
        assertTrue(service.isStructuredStream(structured));
        assertEquals(EStreamingProcessImage.SPARKSTREAMING_WIZ_ICON, service.getStormWizardIcon("Spark Streaming")); //$NON-NLS-1$
        assertEquals(EStreamingProcessImage.STRUCTURED_STREAM_WIZ_ICON, service.getStormWizardIcon("Spark Structured Streaming")); //$NON-NLS-1$
        // The names are matched with case, so the lowercase form gets no icon.
        assertNull(service.getStormWizardIcon("spark streaming")); //$NON-NLS-1$
        assertInstanceOf(SparkStreamingComponentsHandler.class, service.getSparkStreamingComponentsHandler());

        IRepositoryNode root = service.getRootNode(ProjectRepositoryNode.getInstance());
        // The streaming root lists exactly the two jobs. The labels are sorted because the order
        // of the children is not part of the check.
        assertEquals(List.of("spark", "structured"), root.getChildren().stream().map(IRepositoryNode::getLabel).sorted().toList()); //$NON-NLS-1$ //$NON-NLS-2$
        List<String> standard = new java.util.ArrayList<String>();
        // The standard job root gives true, and the streaming root gives false without adding
        // anything, so the list ends up with a single entry, the RepositoryNode class name.
        assertTrue(service.collectStandardProcessNode(standard, Launcher.findNode("Job Designs"))); //$NON-NLS-1$
        assertFalse(service.collectStandardProcessNode(standard, root));
        assertEquals(List.of(RepositoryNode.class.getName()), standard);
    }

    /**
     * Builds an unsaved test case that points at a job id and, optionally, a parent version. A
     * null id means there is no tested job.
     */
    private static TestContainerItem testCase(String label, String originalJobID, String parentVersion) {
        TestContainerItem item = new TestContainerItemImpl();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        item.setProperty(property);
        TestContainerImpl container = new TestContainerImpl();
        container.setOriginalJobID(originalJobID);
        container.setParentVersion(parentVersion);
        item.setTestContainerProcess(container);
        return item;
    }

    @Test
    void testCasesGetTheModelOfTheirJobsFramework() throws Exception {
        StreamingProjects.logon(workspace.toFile());
        String spark = StreamingProjects.createStreamingJob("spark", "Spark Streaming").getProperty().getId(); //$NON-NLS-1$ //$NON-NLS-2$
        String structured = StreamingProjects.createStreamingJob("structured", "Spark Structured Streaming").getProperty().getId(); //$NON-NLS-1$ //$NON-NLS-2$
        IStormProcessService service = streaming();

        // A test case of the Spark Streaming job with no version gets a
        // TestCaseSparkStreamingProcess, and that model asks for its code to be regenerated.
        IProcess2 sparkCase = service.createBigdataProcess(testCase("t1", spark, null)); //$NON-NLS-1$
        assertInstanceOf(TestCaseSparkStreamingProcess.class, sparkCase);
        assertTrue(((TestCaseSparkStreamingProcess) sparkCase).isNeedRegenerateCode());
        assertInstanceOf(TestCaseStructuredStreamProcess.class, service.createBigdataProcess(testCase("t2", structured, "0.1"))); //$NON-NLS-1$ //$NON-NLS-2$
        // A test case without a tested job gets the generic JobTestContainerProcess.
        assertInstanceOf(JobTestContainerProcess.class, service.createBigdataProcess(testCase("t3", null, null))); //$NON-NLS-1$
        // Version 9.9 does not exist because only 0.1 was created, so the result is null, as it is
        // for the unknown job id "missing" on the next line.
        assertNull(service.createBigdataProcess(testCase("t4", structured, "9.9"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(service.createBigdataProcess(testCase("t5", "missing", null))); //$NON-NLS-1$ //$NON-NLS-2$

        // an unloaded test case input hands the tested job and nodes to its test-case model
        TestContainerItem item = testCase("t6", spark, null); //$NON-NLS-1$
        TestCaseStreamingProcessEditorInput input = (TestCaseStreamingProcessEditorInput) service
                .createTestCaseStormProcessEditorInput(item, false, spark, List.of(), false, false);
        assertInstanceOf(TestCaseSparkStreamingProcess.class, input.getLoadedProcess());
        assertEquals(spark, ((TestCaseSparkStreamingProcess) input.getLoadedProcess()).getOriginalJobID());
        // An item that is not a test case gives no input.
        assertSame(null, service.createTestCaseStormProcessEditorInput(PropertiesFactory.eINSTANCE.createProcessItem(), false,
                spark, List.of(), false, false));

        // a stored test case saved from its editor input keeps the tested job and its version with its nodes
        TestContainerItem stored = testCase("t7", spark, "0.1"); //$NON-NLS-1$ //$NON-NLS-2$
        // An item state is set before create, as createStreamingJob also does for jobs.
        stored.setState(PropertiesFactory.eINSTANCE.createItemState());
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // The test case is stored in the top folder.
        factory.create(stored, org.eclipse.core.runtime.Path.EMPTY);
        TestCaseStreamingProcessEditorInput opened = (TestCaseStreamingProcessEditorInput) service
                .createTestCaseStormProcessEditorInput(stored, true, spark, List.of(), false, false);
        org.talend.designer.core.ui.editor.process.Process tests = opened.getLoadedProcess();
        assertEquals(spark, ((TestCaseSparkStreamingProcess) tests).getOriginalJobID());
        BasicComponent kafka = new BasicComponent("tKafkaInput", "SPARKSTREAMING"); //$NON-NLS-1$ //$NON-NLS-2$
        ComponentsFactoryProvider.getInstance().register(kafka);
        tests.addNodeContainer(tests.loadNodeContainer(new Node(kafka, tests), false));
        // A true result means the save went through.
        assertTrue(opened.saveProcess(null, null, true));
        // Unloading the resources makes getLastVersion read the saved item back from storage
        // instead of returning the object in memory.
        factory.unloadResources();
        TestContainerItem saved = (TestContainerItem) factory.getLastVersion(stored.getProperty().getId()).getProperty().getItem();
        assertEquals(spark, saved.getTestContainerProcess().getOriginalJobID());
        assertEquals("0.1", saved.getTestContainerProcess().getParentVersion()); //$NON-NLS-1$
        // The single node is the tKafkaInput added through the editor's model.
        assertEquals(1, saved.getProcess().getNode().size());
    }
}
