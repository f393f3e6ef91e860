// Stand-in for the host's designer model of a big-data job: its type is its framework's component category,
// its parameters are the ones of its configuration component, and it generates from its own graph.
package org.talend.designer.bigdata.common;

import java.util.List;

import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Property;
import org.talend.designer.core.ui.editor.process.Process;

public abstract class BigDataProcess extends Process implements IBigDataProcess {

    public BigDataProcess(Property property) {
        super(property);
        setComponentsType(getComponentCategoryProvider().getName());
        createBDProcessParameters(getConfigurationComponentName(), getComponentCategoryProvider(), getComponentCategory());
    }

    @Override
    public List<? extends INode> getGeneratingNodes() {
        generatingProcess = getOrCreateDataProcess();
        return super.getGeneratingNodes();
    }
}
