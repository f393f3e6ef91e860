/*
 * Builds the generation-time node list for a Structured Streaming job from the editor's graphical
 * nodes. buildFromGraphicalProcess first initializes, then works on the list from
 * buildCopyOfGraphicalNodeList, lets each registered replace-node provider rewrite that list, and
 * finally transforms each active subprocess-start node into the data node list. The configuration
 * component name, the job config and component categories, and the Spark version read from the
 * process's SPARK_VERSION parameter feed the inherited BigDataDataProcess logic. Record structs
 * are only named here: per-connection generation does nothing, and the nested generator returns
 * fixed-pattern names without writing Avro files.
 */
package org.talend.repository.spark.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IReplaceNodeInProcess;
import org.talend.core.model.process.ReplaceNodesInProcessProvider;
import org.talend.designer.bigdata.common.BigDataDataProcess;
import org.talend.designer.bigdata.common.DataNodeTranformer;
import org.talend.designer.bigdata.common.IRecordStructGenerator;
import org.talend.hadoop.distribution.ESparkVersion;
import org.talend.hadoop.distribution.spark.SparkVersionUtil;

public class StructuredStreamDataProcess extends BigDataDataProcess {

    private static final String STRUCTURED_STREAM_CONFIG_COMPONENT_NAME = "tSparkConfiguration"; //$NON-NLS-1$

    public StructuredStreamDataProcess(final IProcess process) {
        this.process = process;
    }

    @Override
    public void buildFromGraphicalProcess(List<INode> graphicalNodeList) {
        // initialize runs before the replace and transform steps, which use buildCheckMap and
        // getNodeList() from the superclass.
        initialize();
        List<INode> newGraphicalNodeList = buildCopyOfGraphicalNodeList(graphicalNodeList);
        // Providers rewrite the same list that the loop below walks, so nodes they add or replace
        // are the ones considered for transformation.
        replaceNodeFromProviders(newGraphicalNodeList);

        final DataNodeTranformer dataNodeBuilder = new DataNodeTranformer(buildCheckMap, getNodeList());
        for (INode node : newGraphicalNodeList) {
            // Only nodes that both start a subprocess and are active are handed to the
            // transformer; an inactive start node, for example, is passed over.
            if (node.isSubProcessStart() && node.isActivate()) {
                dataNodeBuilder.transform(node);
            }
        }
    }

    /**
     * Walks a snapshot of the list so that providers may add or remove entries in
     * graphicalNodeList without disturbing the loop; nodes added in this pass are not themselves
     * offered to the providers. With no providers found, the list is left unchanged.
     */
    protected void replaceNodeFromProviders(List<INode> graphicalNodeList) {
        List<INode> orginalList = new ArrayList<INode>(graphicalNodeList);
        for (INode node : orginalList) {
            // Providers are looked up again for each node, and every provider sees each original
            // node in turn.
            for (IReplaceNodeInProcess replaceProvider : ReplaceNodesInProcessProvider.findReplaceNodesProvider()) {
                replaceProvider.rebuildGraphicProcessFromNode(node, graphicalNodeList);
            }
        }
    }

    @Override
    protected String getConfigurationComponentName() {
        return STRUCTURED_STREAM_CONFIG_COMPONENT_NAME;
    }

    @Override
    protected EComponentCategory getComponentCategory() {
        return EComponentCategory.STRUCTURED_STREAM_JOB_CONFIG;
    }

    @Override
    protected ComponentCategory getComponentCategoryProvider() {
        return ComponentCategory.CATEGORY_4_STRUCTUREDSTREAM;
    }

    @Override
    public IRecordStructGenerator getRecordStructGenerator() {
        // Created once and cached in the inherited field, so later calls return the same
        // generator.
        if (recordStructGenerator == null) {
            recordStructGenerator = new StructuredStreamRecordStructNameGenerator();
        }
        return recordStructGenerator;
    }

    @Override
    protected ESparkVersion getSparkVersion() {
        // The cast assumes the SPARK_VERSION parameter of the owning process holds a String.
        return SparkVersionUtil.getSparkVersion((String) process.getElementParameter("SPARK_VERSION") //$NON-NLS-1$
                .getValue());
    }

    @Override
    protected void generateRecordStructForConnection(IRecordStructGenerator recordStructGenerator, IConnection connection) {
        // do nothing
    }

    /**
     * Names record structs after the connection, without generating any Avro schema.
     */
    private static class StructuredStreamRecordStructNameGenerator implements IRecordStructGenerator {

        @Override
        public String generateRecordStruct(IConnection connection) {
            return getRecordStructName(connection);
        }

        @Override
        public String generateRecordStruct(String suggestedName, IMetadataTable metadataTable) {
            // The metadata table is ignored; only the suggested name decides the result.
            return getRecordStructName(suggestedName);
        }

        /**
         * Does nothing, so a reserved name never changes what getRecordStructName returns.
         */
        @Override
        public void reserveRecordStructName(IConnection connection, String recordStructName) {
        }

        /**
         * Does nothing, so overriding a connection's name has no effect on later lookups.
         */
        @Override
        public void overrideConnectionRecordStructName(IConnection connection, String recordStructName) {
        }

        @Override
        public String getRecordStructName(IConnection connection) {
            return getRecordStructName(connection, false);
        }

        /**
         * The dataset override flag is accepted but has no effect on the name.
         */
        public String getRecordStructName(IConnection connection, boolean useDatasetOverride) {
            return getRecordStructName(connection.getName(), useDatasetOverride);
        }

        @Override
        public String getRecordStructName(String suggestedName) {
            return getRecordStructName(suggestedName, false);
        }

        public String getRecordStructName(String suggestedName, boolean useDatasetOverride) {
            // Example: a connection named row1 gives DS_row1AvroRecord, and a null name gives
            // DS_nullAvroRecord through string concatenation.
            return "DS_" + suggestedName + "AvroRecord";//$NON-NLS-1$//$NON-NLS-2$
        }

        @Override
        public boolean isHierarchicalRecordStruct(String suggestedName) {
            // Every name is treated as a flat struct.
            return false;
        }

        @Override
        public boolean isByteArrayWrappedInBuffer() {
            return false;
        }

        @Override
        public Iterable<String> getAllGeneratedRecordStructs() {
            // Empty because generateRecordStruct records nothing it could list.
            return Collections.emptyList();
        }

        @Override
        public void initialize() {
        }

        @Override
        public void generateAllAvroFiles() {
        }

    }
}
