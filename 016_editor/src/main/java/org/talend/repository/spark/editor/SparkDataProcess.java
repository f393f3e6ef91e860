/*
 * Turns a graphical Spark job into the data-node list used for code generation.
 * buildFromGraphicalProcess copies the graphical nodes and lets providers rewrite them. It then
 * transforms each active subjob start into data nodes and finds the Spark and Hadoop configuration
 * nodes. Later passes over the inherited dataNodeList spread partitioning key lists, choose
 * dataset-mode nodes, splice hidden maps onto data-flow connections, build record structs and
 * deactivate configuration nodes for lightweight dependencies. generateRecordStructForConnection
 * adds dataset-specific Avro structs, and generateAdditionalCode writes the Avro files once the
 * parent's code is done.
 */
package org.talend.repository.spark.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.process.AbstractNode;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.ElementParameterParser;
import org.talend.core.model.process.IBigDataNode;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IReplaceNodeInProcess;
import org.talend.core.model.process.ReplaceNodesInProcessProvider;
import org.talend.designer.bigdata.avro.AvroRecordStructGenerator;
import org.talend.designer.bigdata.avro.AvroRecordStructGeneratorUtil;
import org.talend.designer.bigdata.common.BigDataDataProcess;
import org.talend.designer.bigdata.common.DataNodeTranformer;
import org.talend.designer.bigdata.common.IRecordStructGenerator;
import org.talend.designer.bigdata.common.SparkNode;
import org.talend.designer.bigdata.conditions.DatasetConditionFactory;
import org.talend.designer.bigdata.conditions.job.JobCondition;
import org.talend.designer.mapper.MapperComponent;
import org.talend.designer.spark.generator.utils.SparkFunctionUtil;

public class SparkDataProcess extends BigDataDataProcess {

    /**
     * Component name used to find the Spark configuration node among active subjob starts; it is
     * also given to the parent as the configuration component name.
     */
    private static final String SPARKCONFIG_COMPONENT_NAME = "tSparkConfiguration";

    /**
     * Configuration components that are deactivated when the Spark configuration turns on
     * USE_LIGHTWEIGHT_DEPENDENCIES.
     */
    private static final List<String> CONF_NODE_TO_DEACTIVATE_FOR_LIGHT_WEIGHT = Arrays.asList("tHiveConfiguration",
            "tHDFSConfiguration");

    public SparkDataProcess(IProcess process) {
        this.process = process;
    }

    @Override
    protected String getConfigurationComponentName() {
        return SPARKCONFIG_COMPONENT_NAME;
    }

    @Override
    protected EComponentCategory getComponentCategory() {
        return EComponentCategory.SPARK_JOB_CONFIG;
    }

    @Override
    protected ComponentCategory getComponentCategoryProvider() {
        return ComponentCategory.CATEGORY_4_SPARK;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void buildFromGraphicalProcess(List<INode> graphicalNodeList) {
        initialize();

        // work on a complete copy of the graphical nodes (connections included)
        List<INode> newGraphicalNodeList = buildCopyOfGraphicalNodeList(graphicalNodeList);
        // Providers may add or replace nodes in the copied list, so this runs before the transform
        // and the data nodes come from the rewritten graph.
        replaceNodeFromProviders(newGraphicalNodeList);
        // The transformer is given buildCheckMap, and getConfigNode later reads that same map to
        // turn a graphical node into its data node, so the transform loop must run before the
        // configuration lookups.
        DataNodeTranformer dataNodeBuilder = new DataNodeTranformer(this.buildCheckMap, getNodeList());

        // build the main info for dataNodes from graphical elements
        for (INode node : newGraphicalNodeList) {
            // Only active subjob starts are transformed, so a deactivated subjob yields no data
            // nodes.
            if (node.isSubProcessStart() && node.isActivate()) {
                dataNodeBuilder.transform(node);
            }
        }

        // Retrieve the spark config node
        AbstractNode configNode = SparkDataProcessUtil.getConfigNode(newGraphicalNodeList, buildCheckMap,
                SPARKCONFIG_COMPONENT_NAME);

        // Found the same way as the Spark configuration node, and null if no active subjob start
        // has that name; both configuration nodes are kept out of replaceMultipleComponents.
        AbstractNode hadoopConfigNode = SparkDataProcessUtil.getConfigNode(newGraphicalNodeList, buildCheckMap,
                getHadoopConfigurationComponentName());
        // build the migrated generic node
        for (INode node : newGraphicalNodeList) {
            if (node != configNode && node != hadoopConfigNode && node.isSubProcessStart() && node.isActivate()) {
                replaceMultipleComponents(node);
            }
        }

        // Each pass iterates a fresh copy of dataNodeList, so calls that add nodes to the list
        // during a pass do not disturb the iteration.
        List<INode> dataNodeListClone = new ArrayList<INode>(this.dataNodeList);
        // Shared across every subjob: setKeyList adds each node it reaches, so when two data nodes
        // share a start node, only the first one triggers the walk.
        Set<INode> set = new HashSet<INode>();
        for (INode node : dataNodeListClone) {
            INode startNode = node.getSubProcessStartNode(false);
            if (startNode != null) {
                /* if the startNode is already in set , keylist was already added previously, so don't do it again */
                if (!set.contains(startNode)) {
                    SparkDataProcessUtil.setKeyList(startNode, set);
                    set.add(startNode);
                }
            }
        }

        dataNodeListClone = new ArrayList<INode>(this.dataNodeList);
        // determine the nodes which should be generated in dataset mode
        boolean useDataset = false;
        // A missing USE_DATASET_API parameter leaves useDataset false, which selects the
        // non-dataset branch.
        if (configNode.getElementParameter("USE_DATASET_API") != null) {
            useDataset = (boolean) configNode.getElementParameter("USE_DATASET_API").getValue();
        }

        if (useDataset) {
            for (INode node : dataNodeListClone) {
                if (node != configNode && node instanceof SparkNode) {
                    ((SparkNode) node).loadDatasetConditions();
                } else if (node instanceof MapperComponent) {
                    // The job condition is built from the configuration component, and its
                    // validity against duplicatedProcess tells the mapper whether dataset
                    // conditions apply.
                    JobCondition jobCondition = new DatasetConditionFactory().getJobCondition(configNode.getComponent());
                    ((MapperComponent) node).loadDatasetConditions(jobCondition.isValid(duplicatedProcess));
                }
            }
            dataNodeListClone = new ArrayList<INode>(this.dataNodeList); // In case the node list has been updated
            // The second pass runs only after every node has loaded its conditions in the first
            // pass.
            for (INode node : dataNodeListClone) {
                if (node != configNode && node instanceof SparkNode) {
                    ((SparkNode) node).processDatasetConditions();
                }
            }
        } else {
            dataNodeListClone = new ArrayList<INode>(this.dataNodeList);
            for (INode node : dataNodeListClone) {
                // Without the dataset API, Spark-category components listed as dataset-only are
                // still switched to dataset code.
                if (node != configNode
                        && DatasetConditionFactory.DATASET_ONLY_COMPONENT_LIST.contains(node.getComponent().getName())
                        && ComponentCategory.CATEGORY_4_SPARK.equals(ComponentCategory.getComponentCategoryFromName(node
                                .getComponent().getType()))) {
                    ((SparkNode) node).setShouldGenerateDatasetCode(true);
                }
            }
        }

        dataNodeListClone = new ArrayList<INode>(this.dataNodeList);
        // Connections are gathered into a set before any hidden map is inserted, because insertion
        // removes them from their nodes' outgoing lists, which would break iteration over those
        // lists.
        Set<IConnection> connections = new HashSet<IConnection>();
        for (INode node : dataNodeListClone) {
            List<? extends IConnection> nodeConnectionList = node.getOutgoingConnections();
            for (IConnection connection : nodeConnectionList) {
                // Only main, merge and lookup flows are candidates, and a lookup is skipped when
                // the category is streaming.
                if (isDataFlow(connection) && !isStreamingLookup(connection)) {
                    connections.add(connection);
                }
            }
        }
        for (IConnection connection : connections) {
            SparkDataProcessUtil.treatConnectionForDummyMap(connection, this.dataNodeList);
        }

        // Record structs are built after the hidden maps are inserted, so the new connections
        // around those maps get structs too.
        buildRecordStructsForConnections(dataNodeList);
        blacklistConfigurationsForLightWeightDistribution(configNode);
    }

    /**
     * Runs only when USE_LIGHTWEIGHT_DEPENDENCIES holds Boolean true; the matching Hive and HDFS
     * configuration data nodes, except the Spark configuration node itself, are set inactive.
     */
    private void blacklistConfigurationsForLightWeightDistribution(AbstractNode configNode) {
        Object useLightweightDependencies = configNode.getElementParameter("USE_LIGHTWEIGHT_DEPENDENCIES").getValue();
        if (useLightweightDependencies instanceof Boolean && (Boolean) useLightweightDependencies) {
            this.dataNodeList.stream()
                    .filter(node -> CONF_NODE_TO_DEACTIVATE_FOR_LIGHT_WEIGHT.contains(node.getComponent().getName()))
                    .filter(node -> !node.equals(configNode))
                    .forEach(node -> ((SparkNode) node).setActivate(false));
        }
    }

    @Override
    protected void generateRecordStructForConnection(IRecordStructGenerator recordStructGenerator, IConnection connection) {
        // The parent's struct is always generated; the dataset-specific extras below apply only to
        // the Avro generator.
        super.generateRecordStructForConnection(recordStructGenerator, connection);
        if (!(recordStructGenerator instanceof AvroRecordStructGenerator)) {
            return;
        }

        INode sourceComponent = connection.getSource();
        // Walks back through hidden maps by their first incoming connection to reach the real
        // source; for A to hidden map to B, the connection into B resolves to A.
        while (sourceComponent.isDummy()) {
            sourceComponent = sourceComponent.getIncomingConnections().get(0).getSource();
        }
        boolean sourceSupportDbType = sourceComponent.getComponent().isSupportDbType();
        String sourceOrdinalFamilyName = sourceComponent.getComponent().getOriginalFamilyName();
        // A side uses database columns if its component supports DB types, has no original family
        // name, or has a family name starting with "Database".
        boolean sourceUseDbColumns = sourceSupportDbType || sourceOrdinalFamilyName == null
                || sourceOrdinalFamilyName.startsWith("Database");

        INode targetComponent = connection.getTarget();
        // Walks forward through hidden maps by their first outgoing connection to reach the real
        // target.
        while (targetComponent.isDummy()) {
            targetComponent = targetComponent.getOutgoingConnections().get(0).getTarget();
        }
        boolean targetSupportDbType = targetComponent.getComponent().isSupportDbType();
        String targetOrdinalFamilyName = targetComponent.getComponent().getOriginalFamilyName();
        boolean targetUseDbColumns = targetSupportDbType || targetOrdinalFamilyName == null
                || targetOrdinalFamilyName.startsWith("Database");

        // Either side using database columns is enough for the connection.
        boolean connectionUseDbColumns = targetUseDbColumns || sourceUseDbColumns;

        // The three checks are independent, so one connection can get up to three extra structs: a
        // type-conversion variant (flag false), a database-column variant (flag true) and a
        // key-value hierarchical one.
        if ((isNodeDataset(sourceComponent) || isNodeDataset(targetComponent))
                && SparkFunctionUtil.doNeedTypeConversionForDataset(connection)) {
            AvroRecordStructGenerator avroRecordStructGenerator = (AvroRecordStructGenerator) recordStructGenerator;
            List<String> colsToKeepAsDate = AvroRecordStructGeneratorUtil.getBasicDates(connection);
            avroRecordStructGenerator.generateRecordStructForDataset(connection, colsToKeepAsDate, false);
        }

        if ((isNodeDataset(sourceComponent) || isNodeDataset(targetComponent)) && connectionUseDbColumns) {
            AvroRecordStructGenerator avroRecordStructGenerator = (AvroRecordStructGenerator) recordStructGenerator;
            List<String> colsToKeepAsDate = AvroRecordStructGeneratorUtil.getBasicDates(connection);
            avroRecordStructGenerator.generateRecordStructForDataset(connection, colsToKeepAsDate, true);
        }

        // The hierarchical struct applies only when the real target is in dataset mode and
        // isHierarchicalMode holds for it.
        if (isNodeDataset(targetComponent) && isHierarchicalMode(targetComponent)) {

            AvroRecordStructGenerator avroRecordStructGenerator = (AvroRecordStructGenerator) recordStructGenerator;
            List<String> colsToKeepAsDate = AvroRecordStructGeneratorUtil.getBasicDates(connection);
            avroRecordStructGenerator.generateRecordStructForDatasetWithKeyValueHierarchical(connection, colsToKeepAsDate);
        }

    }

    /**
     * True only for a tAvroOutput target whose __USE_KEYVALUE__ option is set; every other
     * component returns false.
     */
    private boolean isHierarchicalMode(INode targetComponent) {
        if ("tAvroOutput".equals(targetComponent.getComponent().getName())) {
            return ElementParameterParser.getBooleanValue(targetComponent, "__USE_KEYVALUE__");
        }
        return false;
    }

    /**
     * Main, merge and lookup (FLOW_REF) connections count as data flow.
     */
    private boolean isDataFlow(IConnection connection) {
        boolean result = false;
        result = EConnectionType.FLOW_MAIN.equals(connection.getLineStyle())
                || EConnectionType.FLOW_MERGE.equals(connection.getLineStyle())
                || EConnectionType.FLOW_REF.equals(connection.getLineStyle());
        return result;
    }

    /**
     * True only for lookup connections when the category provider is Spark streaming, as it is in
     * SparkStreamingDataProcess.
     */
    private boolean isStreamingLookup(IConnection connection) {
        boolean result = false;
        result = ComponentCategory.CATEGORY_4_SPARKSTREAMING.equals(getComponentCategoryProvider())
                && EConnectionType.FLOW_REF.equals(connection.getLineStyle());
        return result;
    }

    /**
     * Nodes that are neither IBigDataNode nor MapperComponent always count as non-dataset.
     */
    private boolean isNodeDataset(INode node) {
        boolean res = false;
        if (node instanceof IBigDataNode) {
            res = ((IBigDataNode) node).shouldGenerateDatasetCode();
        } else if (node instanceof MapperComponent) {
            res = ((MapperComponent) node).getShouldGenerateDataset();
        }
        return res;
    }

    public void replaceNodeFromProviders(List<INode> graphicalNodeList) {
        // Iterates a snapshot, so providers can change graphicalNodeList while every original node
        // is still offered to each provider; nodes they add are not revisited.
        List<INode> orginalList = new ArrayList<INode>(graphicalNodeList);
        for (INode node : orginalList) {
            for (IReplaceNodeInProcess replaceProvider : ReplaceNodesInProcessProvider.findReplaceNodesProvider()) {
                replaceProvider.rebuildGraphicProcessFromNode(node, graphicalNodeList);
            }

        }
    }

    @Override
    public void generateAdditionalCode() {
        // Avro files are written after the parent's additional code, from the structs the
        // generator collected during the build.
        super.generateAdditionalCode();
        getRecordStructGenerator().generateAllAvroFiles();
    }
}
