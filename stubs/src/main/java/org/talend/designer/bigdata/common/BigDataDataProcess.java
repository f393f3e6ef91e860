// Stand-in for the host's code-generation graph of a big-data job: works on a copy of the designer nodes, maps
// them to data nodes and names the record structures of their data flows.
package org.talend.designer.bigdata.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IGeneratingProcess;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.designer.bigdata.avro.AvroRecordStructGenerator;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.model.process.DataConnection;
import org.talend.designer.core.model.process.DataNode;
import org.talend.hadoop.distribution.ESparkVersion;
import org.talend.hadoop.distribution.spark.SparkVersionUtil;

public abstract class BigDataDataProcess implements IGeneratingProcess {

    private static final int DATA_FLOW = 2;

    protected IProcess process;

    /** The job the copied nodes belong to. */
    protected IProcess duplicatedProcess;

    /** Copied designer node -> its data node. */
    protected Map<INode, INode> buildCheckMap = new HashMap<INode, INode>();

    protected List<INode> dataNodeList = new ArrayList<INode>();

    protected IRecordStructGenerator recordStructGenerator;

    protected abstract String getConfigurationComponentName();

    protected abstract EComponentCategory getComponentCategory();

    protected abstract ComponentCategory getComponentCategoryProvider();

    /** Forgets the last build. */
    protected void initialize() {
        buildCheckMap = new HashMap<INode, INode>();
        dataNodeList = new ArrayList<INode>();
        duplicatedProcess = null;
        getRecordStructGenerator().initialize();
    }

    @Override
    public List<INode> getNodeList() {
        return dataNodeList;
    }

    /** A copy of the nodes with their parameters, schemas and the connections between them. */
    protected List<INode> buildCopyOfGraphicalNodeList(List<INode> graphicalNodeList) {
        duplicatedProcess = process;
        Map<INode, DataNode> copies = new LinkedHashMap<INode, DataNode>();
        for (INode node : graphicalNodeList) {
            DataNode copy = new DataNode(node.getComponent(), node.getUniqueName());
            copy.setProcess(process);
            copy.setActivate(node.isActivate());
            copy.setSubProcessStart(node.isSubProcessStart());
            List<IElementParameter> params = new ArrayList<IElementParameter>();
            for (IElementParameter param : node.getElementParameters()) {
                ElementParameter paramCopy = new ElementParameter(copy);
                paramCopy.setName(param.getName());
                paramCopy.setValue(param.getValue());
                paramCopy.setCategory(param.getCategory());
                paramCopy.setRepositoryValue(param.getRepositoryValue());
                params.add(paramCopy);
            }
            copy.setElementParameters(params);
            copy.setMetadataList(new ArrayList<>(node.getMetadataList()));
            copies.put(node, copy);
        }
        for (INode node : graphicalNodeList) {
            DataNode copy = copies.get(node);
            copy.setSubProcessStartNode(copies.get(node.getSubProcessStartNode(false)));
            copy.setDesignSubjobStartNode(copies.get(node.getDesignSubjobStartNode()));
            for (IConnection connection : node.getOutgoingConnections()) {
                DataNode target = copies.get(connection.getTarget());
                if (target != null) {
                    DataConnection connectionCopy = DataConnectionFactory.duplicateMainConnection(connection,
                            connection.getName(), connection.getLineStyle().getName(), connection.getLineStyle());
                    DataConnectionUtils.linkTogether(connectionCopy, copy, target);
                }
            }
        }
        return new ArrayList<INode>(copies.values());
    }

    /** Expands a multiple component into the components it stands for; the stand-in's components are all single. */
    protected void replaceMultipleComponents(INode startNode) {
        // no multiple component to expand
    }

    protected String getHadoopConfigurationComponentName() {
        return "tHDFSConfiguration"; //$NON-NLS-1$
    }

    public IRecordStructGenerator getRecordStructGenerator() {
        if (recordStructGenerator == null) {
            recordStructGenerator = new AvroRecordStructGenerator();
        }
        return recordStructGenerator;
    }

    /** Names a record structure for every data flow that leaves one of the nodes. */
    protected void buildRecordStructsForConnections(List<INode> nodes) {
        IRecordStructGenerator generator = getRecordStructGenerator();
        for (INode node : nodes) {
            for (IConnection connection : node.getOutgoingConnections()) {
                if (connection.getLineStyle().hasConnectionCategory(DATA_FLOW)) {
                    generateRecordStructForConnection(generator, connection);
                }
            }
        }
    }

    protected void generateRecordStructForConnection(IRecordStructGenerator generator, IConnection connection) {
        generator.generateRecordStruct(connection);
    }

    /** The Spark version of the configuration node's SPARK_VERSION parameter, or null. */
    protected ESparkVersion getSparkVersion() {
        for (INode node : dataNodeList) {
            if (getConfigurationComponentName().equals(node.getComponent().getName())) {
                IElementParameter version = node.getElementParameter("SPARK_VERSION"); //$NON-NLS-1$
                if (version != null && version.getValue() != null) {
                    return SparkVersionUtil.getSparkVersion(String.valueOf(version.getValue()));
                }
            }
        }
        return null;
    }

    /** Code beside the job's own; the base graph has none. */
    public void generateAdditionalCode() {
        // nothing beside the job's code
    }
}
