// Stand-in for the host's tMap node of a code-generation graph: its dataset decision follows the job's.
package org.talend.designer.mapper;

import org.talend.core.model.process.AbstractNode;

public class MapperComponent extends AbstractNode {

    private boolean shouldGenerateDataset;

    public void loadDatasetConditions(boolean jobConditionValid) {
        this.shouldGenerateDataset = jobConditionValid;
    }

    public boolean getShouldGenerateDataset() {
        return shouldGenerateDataset;
    }
}
