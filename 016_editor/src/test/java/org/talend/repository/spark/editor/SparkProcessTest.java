/*
 * Checks how a Spark process turns a designer job into its code-generation graph. Each test
 * registers components through Jobs, builds a job in a SparkProcess or SparkStreamingProcess, and
 * reads getGeneratingNodes. In that graph, hidden tDummyMap and tDummyMapKey nodes are inserted on
 * flows and named after the target node, the map kind and the connection. The tests cover
 * partitioning targets, the Dataset API choice with its Spark 1.6 fallback, dataset-only
 * components, lightweight dependencies, streaming lookups and the partitioning values that mean
 * none.
 */
package org.talend.repository.spark.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IBigDataNode;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.designer.bigdata.common.DataConnectionUtils;
import org.talend.designer.bigdata.common.SparkNode;
import org.talend.designer.core.model.process.DataConnection;
import org.talend.designer.core.model.process.DataNode;
import org.talend.designer.core.ui.editor.nodes.Node;

/** The Spark batch job model and its code-generation graph. */
class SparkProcessTest {

    /**
     * Returns the first node with that unique name, or null, so assertNull can check that a hidden
     * node is absent.
     */
    private static INode find(List<? extends INode> nodes, String name) {
        return nodes.stream().filter(n -> n.getUniqueName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Unique names in order, used as failure messages that show the whole generating graph.
     */
    private static List<String> names(List<? extends INode> nodes) {
        return nodes.stream().map(INode::getUniqueName).collect(Collectors.toList());
    }

    @Test
    void partitioningTargetGetsHiddenKeyMapOnItsIncomingFlow() {
        // RDD mode: the Dataset API and lightweight dependencies are both off.
        Jobs.configuration(ComponentCategory.CATEGORY_4_SPARK, false, false);
        Jobs.component("tFileInputDelimited", ComponentCategory.CATEGORY_4_SPARK, null); //$NON-NLS-1$
        // COLUMNS makes the aggregate a partitioning target, while AUTO on tLogRow counts as no
        // partitioning, as partitioningValuesThatMeanNone checks.
        Jobs.component("tAggregateRow", ComponentCategory.CATEGORY_4_SPARK, "COLUMNS"); //$NON-NLS-1$ //$NON-NLS-2$
        Jobs.component("tLogRow", ComponentCategory.CATEGORY_4_SPARK, "AUTO"); //$NON-NLS-1$ //$NON-NLS-2$
        SparkProcess process = new SparkProcess(Jobs.property("batch")); //$NON-NLS-1$
        assertEquals("SPARK", process.getComponentsType()); //$NON-NLS-1$
        assertNotNull(process.getElementParameter("USE_DATASET_API")); //$NON-NLS-1$
        Jobs.node(process, "tSparkConfiguration"); //$NON-NLS-1$
        Node input = Jobs.node(process, "tFileInputDelimited"); //$NON-NLS-1$
        Node aggregate = Jobs.node(process, "tAggregateRow"); //$NON-NLS-1$
        Node log = Jobs.node(process, "tLogRow"); //$NON-NLS-1$
        Jobs.connect(input, aggregate, EConnectionType.FLOW_MAIN, "row1"); //$NON-NLS-1$
        Jobs.connect(aggregate, log, EConnectionType.FLOW_MAIN, "row2"); //$NON-NLS-1$

        // The generating graph is built apart from the designer nodes, which stay at four.
        List<? extends INode> generating = process.getGeneratingNodes();

        assertTrue(process.getOrCreateDataProcess() instanceof SparkDataProcess);
        // A hidden node's name is the target's unique name, then the map kind, then the incoming
        // connection's name: tAggregateRow_1 + tDummyMapKey + row1.
        INode dummy = find(generating, "tAggregateRow_1tDummyMapKeyrow1"); //$NON-NLS-1$
        assertNotNull(dummy, names(generating).toString());
        assertEquals("tDummyMapKey", dummy.getComponent().getName()); //$NON-NLS-1$
        assertTrue(dummy.isDummy());
        // The hidden node sits between input and aggregate: it takes the original row1 flow and
        // passes on a new one named row1_dummyMapOut.
        IConnection in = dummy.getIncomingConnections().get(0);
        IConnection out = dummy.getOutgoingConnections().get(0);
        assertEquals("tFileInputDelimited_1", in.getSource().getUniqueName()); //$NON-NLS-1$
        assertEquals("tAggregateRow_1", out.getTarget().getUniqueName()); //$NON-NLS-1$
        assertEquals("row1_dummyMapOut", out.getName()); //$NON-NLS-1$
        // the aggregate's keys (the key columns of its schema) become the hidden map's output keys
        assertEquals(List.of("id"), ((IBigDataNode) dummy).getKeyList().get("OUTPUT")); //$NON-NLS-1$ //$NON-NLS-2$
        // the flow out of the aggregate into a node without partitioning gets a key map too (source partitioning)
        assertNotNull(find(generating, "tLogRow_1tDummyMapKeyrow2")); //$NON-NLS-1$
        // the designer job is left as it was
        assertEquals(4, process.getGraphicalNodes().size());
        assertEquals(aggregate, input.getOutgoingConnections().get(0).getTarget());
    }

    @Test
    void datasetDecisionDrivesHiddenMaps() {
        // The Dataset API is on this time.
        Jobs.configuration(ComponentCategory.CATEGORY_4_SPARK, true, false);
        Jobs.component("tFileInputDelimited", ComponentCategory.CATEGORY_4_SPARK, null); //$NON-NLS-1$
        Jobs.component("tAggregateRow", ComponentCategory.CATEGORY_4_SPARK, "COLUMNS"); //$NON-NLS-1$ //$NON-NLS-2$
        SparkProcess process = new SparkProcess(Jobs.property("dataset")); //$NON-NLS-1$
        Jobs.node(process, "tSparkConfiguration"); //$NON-NLS-1$
        Jobs.connect(Jobs.node(process, "tFileInputDelimited"), Jobs.node(process, "tAggregateRow"), //$NON-NLS-1$ //$NON-NLS-2$
                EConnectionType.FLOW_MAIN, "row1"); //$NON-NLS-1$

        // Only the configuration, input and aggregate nodes come out, with nothing inserted
        // between them.
        List<? extends INode> generating = process.getGeneratingNodes();
        // on the Dataset API a partitioning target needs no key map, and both ends work alike
        assertEquals(3, generating.size(), names(generating).toString());
        assertTrue(((IBigDataNode) find(generating, "tAggregateRow_1")).shouldGenerateDatasetCode()); //$NON-NLS-1$
        // a date column needs a type conversion on datasets: the flow gets a dataset record structure
        List<String> structs = new ArrayList<String>();
        // The generator yields every record structure generated so far, and they are copied into a
        // list so it can be searched.
        process.getOrCreateDataProcess().getRecordStructGenerator().getAllGeneratedRecordStructs().forEach(structs::add);
        assertTrue(structs.contains("row1StructDataset"), structs.toString()); //$NON-NLS-1$

        // Spark 1.6 has no Dataset API: the same job falls back to RDDs and gets its key map
        process.setPropertyValue("SPARK_VERSION", "SPARK_1_6"); //$NON-NLS-1$ //$NON-NLS-2$
        // The graph is read again after the property change, so it reflects the new version.
        generating = process.getGeneratingNodes();
        assertFalse(((IBigDataNode) find(generating, "tAggregateRow_1")).shouldGenerateDatasetCode()); //$NON-NLS-1$
        assertNotNull(find(generating, "tAggregateRow_1tDummyMapKeyrow1")); //$NON-NLS-1$
    }

    @Test
    void datasetOnlyComponentIsForcedToDatasetAndMeetsRddThroughPlainHiddenMap() {
        // RDD mode, yet tDeltaLakeInput is forced onto datasets, so its flow into tLogRow crosses
        // from datasets to RDDs.
        Jobs.configuration(ComponentCategory.CATEGORY_4_SPARK, false, false);
        Jobs.component("tDeltaLakeInput", ComponentCategory.CATEGORY_4_SPARK, null); //$NON-NLS-1$
        Jobs.component("tLogRow", ComponentCategory.CATEGORY_4_SPARK, null); //$NON-NLS-1$
        SparkProcess process = new SparkProcess(Jobs.property("delta")); //$NON-NLS-1$
        Jobs.node(process, "tSparkConfiguration"); //$NON-NLS-1$
        Jobs.connect(Jobs.node(process, "tDeltaLakeInput"), Jobs.node(process, "tLogRow"), EConnectionType.FLOW_MAIN, "row1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        List<? extends INode> generating = process.getGeneratingNodes();
        // The hidden node is a plain tDummyMap, without Key; tLogRow is registered without
        // partitioning in this test.
        IBigDataNode dummy = (IBigDataNode) find(generating, "tLogRow_1tDummyMaprow1"); //$NON-NLS-1$
        assertNotNull(dummy, names(generating).toString());
        // It converts between the two ends: DATASET in from the Delta Lake side, RDD out to
        // tLogRow.
        assertEquals("DATASET", dummy.getRequiredInputType()); //$NON-NLS-1$
        assertEquals("RDD", dummy.getRequiredOutputType()); //$NON-NLS-1$
    }

    @Test
    void lightweightDependenciesDeactivateHadoopConfigurations() {
        // Only lightweight dependencies are on.
        Jobs.configuration(ComponentCategory.CATEGORY_4_SPARK, false, true);
        Jobs.component("tHDFSConfiguration", ComponentCategory.CATEGORY_4_SPARK, null); //$NON-NLS-1$
        SparkProcess process = new SparkProcess(Jobs.property("light")); //$NON-NLS-1$
        Jobs.node(process, "tSparkConfiguration"); //$NON-NLS-1$
        Jobs.node(process, "tHDFSConfiguration"); //$NON-NLS-1$

        List<? extends INode> generating = process.getGeneratingNodes();
        // tHDFSConfiguration stays in the graph but is deactivated, while the Spark configuration
        // stays active.
        assertFalse(find(generating, "tHDFSConfiguration_1").isActivate()); //$NON-NLS-1$
        assertTrue(find(generating, "tSparkConfiguration_1").isActivate()); //$NON-NLS-1$
    }

    @Test
    void streamingLookupGetsNoHiddenMapWhereBatchDoes() {
        // The same components are registered in both categories, so each process type finds its
        // own copies.
        for (ComponentCategory category : new ComponentCategory[] { ComponentCategory.CATEGORY_4_SPARK,
                ComponentCategory.CATEGORY_4_SPARKSTREAMING }) {
            Jobs.configuration(category, false, false);
            Jobs.component("tFileInputDelimited", category, null); //$NON-NLS-1$
            Jobs.component("tJoin", category, "COLUMNS"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        SparkProcess batch = new SparkProcess(Jobs.property("batch")); //$NON-NLS-1$
        SparkProcess streaming = new SparkStreamingProcess(Jobs.property("streaming")); //$NON-NLS-1$
        // The streaming process uses the SPARKSTREAMING components type and so picks the
        // components registered for CATEGORY_4_SPARKSTREAMING.
        assertEquals("SPARKSTREAMING", streaming.getComponentsType()); //$NON-NLS-1$
        for (SparkProcess process : new SparkProcess[] { batch, streaming }) {
            Jobs.node(process, "tSparkConfiguration"); //$NON-NLS-1$
            Node join = Jobs.node(process, "tJoin"); //$NON-NLS-1$
            // Two separate input nodes feed the same join: one as the main flow and one as a
            // FLOW_REF lookup.
            Jobs.connect(Jobs.node(process, "tFileInputDelimited"), join, EConnectionType.FLOW_MAIN, "main"); //$NON-NLS-1$ //$NON-NLS-2$
            Jobs.connect(Jobs.node(process, "tFileInputDelimited"), join, EConnectionType.FLOW_REF, "lookup"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        List<? extends INode> batchNodes = batch.getGeneratingNodes();
        List<? extends INode> streamingNodes = streaming.getGeneratingNodes();

        assertTrue(streaming.getOrCreateDataProcess() instanceof SparkStreamingDataProcess);
        // Batch inserts key maps on both flows into the join, while streaming inserts one only on
        // main and none on the lookup.
        assertNotNull(find(batchNodes, "tJoin_1tDummyMapKeymain")); //$NON-NLS-1$
        assertNotNull(find(batchNodes, "tJoin_1tDummyMapKeylookup")); //$NON-NLS-1$
        assertNotNull(find(streamingNodes, "tJoin_1tDummyMapKeymain")); //$NON-NLS-1$
        assertNull(find(streamingNodes, "tJoin_1tDummyMapKeylookup")); //$NON-NLS-1$
        // the lookup into the hidden map stays a lookup for the join
        IConnection intoJoin = find(batchNodes, "tJoin_1tDummyMapKeylookup").getOutgoingConnections().get(0); //$NON-NLS-1$
        assertEquals(EConnectionType.FLOW_REF, intoJoin.getLineStyle());
    }

    @Test
    void plainMapOnlyWhereOneEndHasAWorkingType() {
        // Calls the utility directly on hand-made data nodes and connections, with no process
        // involved.
        BasicComponent plain = Jobs.component("tRowGenerator", ComponentCategory.CATEGORY_4_SPARK, null); //$NON-NLS-1$
        DataNode source = new DataNode(plain, "source"); //$NON-NLS-1$
        DataNode target = new DataNode(plain, "target"); //$NON-NLS-1$
        // The node named rdd is a SparkNode, while source and target are plain DataNodes built on
        // the same component.
        SparkNode rdd = new SparkNode();
        rdd.setComponent(plain);
        rdd.setUniqueName("rdd"); //$NON-NLS-1$
        List<INode> nodes = new ArrayList<INode>(List.of(source, target, rdd));
        DataConnection none = new DataConnection();
        none.setLineStyle(EConnectionType.FLOW_MAIN);
        DataConnectionUtils.linkTogether(none, source, target);
        // Between the two DataNodes nothing is inserted, so the list keeps its three nodes.
        SparkDataProcessUtil.treatConnectionForDummyMap(none, nodes);
        assertEquals(3, nodes.size(), names(nodes).toString());
        DataConnection toRdd = new DataConnection();
        toRdd.setName("row1"); //$NON-NLS-1$
        toRdd.setLineStyle(EConnectionType.FLOW_MAIN);
        DataConnectionUtils.linkTogether(toRdd, source, rdd);
        // On the flow into the SparkNode, a node named rdd + tDummyMap + row1 is added to the
        // list.
        SparkDataProcessUtil.treatConnectionForDummyMap(toRdd, nodes);
        assertNotNull(find(nodes, "rddtDummyMaprow1"), names(nodes).toString()); //$NON-NLS-1$
    }

    @Test
    void partitioningValuesThatMeanNone() {
        // null, empty, AUTO and NONE all count as no partitioning; COLUMNS counts as partitioning.
        assertFalse(SparkDataProcessUtil.isNodePartitioning(null));
        assertFalse(SparkDataProcessUtil.isNodePartitioning("")); //$NON-NLS-1$
        assertFalse(SparkDataProcessUtil.isNodePartitioning("AUTO")); //$NON-NLS-1$
        assertFalse(SparkDataProcessUtil.isNodePartitioning("NONE")); //$NON-NLS-1$
        assertTrue(SparkDataProcessUtil.isNodePartitioning("COLUMNS")); //$NON-NLS-1$
    }
}
