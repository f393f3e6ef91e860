/*
 * Tests the Spark Streaming, Structured Streaming and test-case job models and the three palette
 * handlers. Each model test builds a process from a property made by the Jobs helper, adds nodes
 * to it, and checks one of four results: the property events the model fires, the categories of
 * its parameters, its generating nodes, or the class of its code-generation graph. The joblet test
 * also registers a service in the shared GlobalServiceRegister.
 */
package org.talend.repository.spark.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.INode;
import org.talend.core.ui.ISparkStreamingJobletProviderService;
import org.talend.designer.core.ui.editor.connections.Connection;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.hadoop.distribution.ESparkVersion;

/** Spark Streaming and Structured Streaming job models, the test-case models and the palette handlers. */
class StreamingProcessesTest {

    @Test
    void streamingDurationChangeAsksForSubjobRefreshOnceTheJobHasNodes() {
        // The job has no nodes yet, so the duration change below must fire nothing; refresh events
        // are expected only after tSparkConfiguration is in the job.
        Jobs.configuration(ComponentCategory.CATEGORY_4_SPARKSTREAMING, false, false);
        SparkStreamingProcess process = new SparkStreamingProcess(Jobs.property("stream")); //$NON-NLS-1$
        List<Object> events = new ArrayList<Object>();
        // The listener records property names, so the expected list below compares names, not
        // event objects.
        process.addPropertyChangeListener(e -> events.add(e.getPropertyName()));

        process.setPropertyValue("STREAMING_DURATION", "5000"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(events.isEmpty());
        Jobs.node(process, "tSparkConfiguration"); //$NON-NLS-1$
        // Even with a node present, a parameter that has nothing to do with the streaming duration
        // fires no event.
        process.setPropertyValue("USE_DATASET_API", true); //$NON-NLS-1$
        assertTrue(events.isEmpty());
        // STREAMING_BATCH_SIZE and DEFINE_DURATION each produce one UPDATE_SUBJOB_DATA event,
        // which is why the list must hold exactly two entries.
        process.setPropertyValue("STREAMING_BATCH_SIZE", "1000"); //$NON-NLS-1$ //$NON-NLS-2$
        process.setPropertyValue("DEFINE_DURATION", true); //$NON-NLS-1$
        assertEquals(List.of(SparkStreamingProcess.UPDATE_SUBJOB_DATA, SparkStreamingProcess.UPDATE_SUBJOB_DATA), events);
    }

    @Test
    void jobletNodesGetTheContainerOfTheJobletService() {
        Jobs.configuration(ComponentCategory.CATEGORY_4_SPARKSTREAMING, false, false);
        Jobs.component("tLogRow", ComponentCategory.CATEGORY_4_SPARKSTREAMING, null); //$NON-NLS-1$
        Jobs.component("myJoblet", ComponentCategory.CATEGORY_4_SPARKSTREAMING, null); //$NON-NLS-1$
        SparkStreamingProcess process = new SparkStreamingProcess(Jobs.property("joblets")); //$NON-NLS-1$
        Node joblet = Jobs.node(process, "myJoblet"); //$NON-NLS-1$
        Node plain = Jobs.node(process, "tLogRow"); //$NON-NLS-1$
        NodeContainer jobletContainer = new NodeContainer(joblet);
        // The service is registered after both nodes exist, yet the joblet still gets the
        // service's container, so loadNodeContainer consults the service when it is called.
        GlobalServiceRegister.getDefault().registerService(ISparkStreamingJobletProviderService.class,
                new ISparkStreamingJobletProviderService() {

                    @Override
                    public boolean isSparkStreamingJobletComponent(INode node) {
                        // Only the component named myJoblet counts as a streaming joblet; tLogRow
                        // falls through to the default container.
                        return "myJoblet".equals(node.getComponent().getName()); //$NON-NLS-1$
                    }

                    @Override
                    public Object createSparkStreamingJobletContainer(INode node) {
                        return jobletContainer;
                    }
                });

        assertSame(jobletContainer, process.loadNodeContainer(joblet, false));
        // For a node that is not a joblet, the process builds a container of its own around that
        // same node.
        NodeContainer plainContainer = process.loadNodeContainer(plain, false);
        assertNotSame(jobletContainer, plainContainer);
        assertSame(plain, plainContainer.getNode());
    }

    @Test
    void structuredStreamingBuildsNoHiddenMapsAndNamesDatasetStructs() {
        Jobs.configuration(ComponentCategory.CATEGORY_4_STRUCTUREDSTREAM, false, false);
        Jobs.component("tKafkaInput", ComponentCategory.CATEGORY_4_STRUCTUREDSTREAM, null); //$NON-NLS-1$
        Jobs.component("tAggregateRow", ComponentCategory.CATEGORY_4_STRUCTUREDSTREAM, "COLUMNS"); //$NON-NLS-1$ //$NON-NLS-2$
        StructuredStreamProcess process = new StructuredStreamProcess(Jobs.property("structured")); //$NON-NLS-1$
        // This is checked before any node exists: the job settings of a Structured Streaming job
        // sit under their own configuration category.
        assertEquals(EComponentCategory.STRUCTURED_STREAM_JOB_CONFIG, process.getElementParameter("SPARK_VERSION").getCategory()); //$NON-NLS-1$
        Jobs.node(process, "tSparkConfiguration"); //$NON-NLS-1$
        Connection row = Jobs.connect(Jobs.node(process, "tKafkaInput"), Jobs.node(process, "tAggregateRow"), //$NON-NLS-1$ //$NON-NLS-2$
                EConnectionType.FLOW_MAIN, "row1"); //$NON-NLS-1$

        // Three graphical nodes give three generating nodes (configuration, input and aggregate),
        // so no hidden map nodes are inserted on row1.
        List<? extends INode> generating = process.getGeneratingNodes();
        assertEquals(3, generating.size());
        StructuredStreamDataProcess dataProcess = process.getOrCreateDataProcess();
        // The struct name comes from the connection name, so row1 gives DS_row1AvroRecord; the
        // empty iterator on the next line shows that no struct has been generated yet.
        assertEquals("DS_row1AvroRecord", dataProcess.getRecordStructGenerator().getRecordStructName(row)); //$NON-NLS-1$
        assertFalse(dataProcess.getRecordStructGenerator().getAllGeneratedRecordStructs().iterator().hasNext());
        // No version is set, so the data process reports Spark 3.1.
        assertEquals(ESparkVersion.SPARK_3_1, dataProcess.getSparkVersion());
    }

    @Test
    void testCaseModelsTakeTheirFrameworkParametersAndGraph() {
        // One call per framework, for the three models built in the array below.
        Jobs.configuration(ComponentCategory.CATEGORY_4_SPARK, false, false);
        Jobs.configuration(ComponentCategory.CATEGORY_4_SPARKSTREAMING, false, false);
        Jobs.configuration(ComponentCategory.CATEGORY_4_STRUCTUREDSTREAM, false, false);
        Process[] processes = { new TestCaseSparkProcess(Jobs.property("t1"), ComponentCategory.CATEGORY_4_SPARK), //$NON-NLS-1$
                new TestCaseSparkStreamingProcess(Jobs.property("t2"), ComponentCategory.CATEGORY_4_SPARKSTREAMING), //$NON-NLS-1$
                new TestCaseStructuredStreamProcess(Jobs.property("t3"), ComponentCategory.CATEGORY_4_STRUCTUREDSTREAM) }; //$NON-NLS-1$
        // The expected code-generation graph class for each model, in the same order as processes.
        Class<?>[] graphs = { SparkDataProcess.class, SparkStreamingDataProcess.class, StructuredStreamDataProcess.class };
        // the streaming test cases count as modified even before any change
        assertFalse(processes[0].isProcessModified());
        assertTrue(processes[1].isProcessModified());
        assertTrue(processes[2].isProcessModified());
        // The Spark Streaming test case shares the Spark batch configuration category; only
        // Structured Streaming has a category of its own.
        EComponentCategory[] categories = { EComponentCategory.SPARK_JOB_CONFIG, EComponentCategory.SPARK_JOB_CONFIG,
                EComponentCategory.STRUCTURED_STREAM_JOB_CONFIG };
        for (int i = 0; i < processes.length; i++) {
            Process process = processes[i];
            assertEquals(categories[i], process.getElementParameter("USE_DATASET_API").getCategory()); //$NON-NLS-1$
            Jobs.node(process, "tSparkConfiguration"); //$NON-NLS-1$
            // With only the configuration node in the job, each of the three models generates
            // exactly one node.
            assertEquals(1, process.getGeneratingNodes().size());
            // The data process is reached through IBigDataProcess, and its class must match
            // graphs[i].
            assertEquals(graphs[i], ((org.talend.designer.bigdata.common.IBigDataProcess) process).getOrCreateDataProcess().getClass());
        }
    }

    @Test
    void paletteHandlersKeepTheComponentsOfTheirFramework() {
        // One tLogRow is added per category in values() order, so the index ordinal() picks the
        // copy of a given category.
        List<IComponent> all = new ArrayList<IComponent>();
        for (ComponentCategory category : ComponentCategory.values()) {
            all.add(new BasicComponent("tLogRow", category.getName())); //$NON-NLS-1$
        }
        // Each handler must keep exactly the copy from its own framework and drop all the others;
        // for example, the Spark batch handler keeps neither streaming copy.
        assertEquals(List.of(all.get(ComponentCategory.CATEGORY_4_SPARK.ordinal())),
                new SparkComponentsHandler().filterComponents(all));
        assertEquals(List.of(all.get(ComponentCategory.CATEGORY_4_SPARKSTREAMING.ordinal())),
                new SparkStreamingComponentsHandler().filterComponents(all));
        assertEquals(List.of(all.get(ComponentCategory.CATEGORY_4_STRUCTUREDSTREAM.ordinal())),
                new StructuredStreamComponentsHandler().filterComponents(all));
    }
}
