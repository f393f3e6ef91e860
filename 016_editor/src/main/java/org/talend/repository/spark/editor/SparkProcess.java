/*
 * Editor-side Spark batch process: it names tSparkConfiguration as its configuration component,
 * reports the Spark categories, picks a container for each node and lazily creates the
 * SparkDataProcess used for generation.
 */
package org.talend.repository.spark.editor;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.properties.Property;
import org.talend.core.ui.ISparkJobletProviderService;
import org.talend.designer.bigdata.common.BigDataProcess;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;

public class SparkProcess extends BigDataProcess {

    private static final String CONFIGURATION_COMPONENT_NAME = "tSparkConfiguration";

    public SparkProcess(Property property) {
        super(property);
    }

    @Override
    public String getConfigurationComponentName() {
        return CONFIGURATION_COMPONENT_NAME;
    }

    @Override
    public EComponentCategory getComponentCategory() {
        return EComponentCategory.SPARK_JOB_CONFIG;
    }

    @Override
    public ComponentCategory getComponentCategoryProvider() {
        return ComponentCategory.CATEGORY_4_SPARK;
    }

    /**
     * This method will create a new NodeContainer for a node. Base on associated component we will create a joblet node.
     * Or we will create a common Node.
     */
    @Override
    public NodeContainer loadNodeContainer(Node node, boolean isJunitContainer) {
        // A joblet container is used only when the joblet service is registered and recognises the
        // node; every other case gets a plain NodeContainer.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ISparkJobletProviderService.class)) {
            ISparkJobletProviderService sparkJobletService = (ISparkJobletProviderService) GlobalServiceRegister.getDefault()
                    .getService(ISparkJobletProviderService.class);
            if (sparkJobletService != null && sparkJobletService.isSparkJobletComponent(node)) {
                return (NodeContainer) sparkJobletService.createSparkJobletContainer(node);
            }
        }
        return new NodeContainer(node);
    }

    @Override
    public SparkDataProcess getOrCreateDataProcess() {
        // Created on first call and reused afterwards, so later callers share the same
        // data-process state.
        if (this.generatingProcess == null) {
            this.generatingProcess = new SparkDataProcess(this);
        }
        return (SparkDataProcess) this.generatingProcess;
    }

}
