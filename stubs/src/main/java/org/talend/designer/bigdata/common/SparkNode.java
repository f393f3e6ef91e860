// Stand-in for the host's Spark node of a code-generation graph. Its dataset decision is plain: a node runs on
// the Dataset API when the job's conditions allow it (see JobCondition), or when it is forced to.
package org.talend.designer.bigdata.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.AbstractNode;
import org.talend.core.model.process.IBigDataNode;
import org.talend.core.model.process.INode;
import org.talend.designer.bigdata.conditions.DatasetConditionFactory;

public class SparkNode extends AbstractNode implements IBigDataNode {

    private final Map<String, List<String>> keyList = new LinkedHashMap<String, List<String>>();

    private boolean datasetAllowed;

    private boolean shouldGenerateDatasetCode;

    private String requiredInputType;

    private String requiredOutputType;

    @Override
    public Map<String, List<String>> getKeyList() {
        return keyList;
    }

    @Override
    public void setKeyList(INode node, String type) {
        List<String> keys = new ArrayList<String>();
        for (IMetadataTable table : node.getMetadataList()) {
            for (IMetadataColumn column : table.getListColumns()) {
                if (column.isKey()) {
                    keys.add(column.getLabel());
                }
            }
        }
        keyList.put(type, keys);
    }

    @Override
    public void setKeyList(String type, List<String> keys) {
        keyList.put(type, keys);
    }

    public void loadDatasetConditions() {
        datasetAllowed = new DatasetConditionFactory().getJobCondition(getComponent()).isValid(getProcess());
    }

    public void processDatasetConditions() {
        shouldGenerateDatasetCode = datasetAllowed;
    }

    @Override
    public boolean shouldGenerateDatasetCode() {
        return shouldGenerateDatasetCode;
    }

    public void setShouldGenerateDatasetCode(boolean shouldGenerateDatasetCode) {
        this.shouldGenerateDatasetCode = shouldGenerateDatasetCode;
    }

    @Override
    public String getRequiredInputType() {
        return requiredInputType;
    }

    @Override
    public void setRequiredInputType(String requiredInputType) {
        this.requiredInputType = requiredInputType;
    }

    @Override
    public String getRequiredOutputType() {
        return requiredOutputType;
    }

    @Override
    public void setRequiredOutputType(String requiredOutputType) {
        this.requiredOutputType = requiredOutputType;
    }
}
