/*
 * Editor-side model of a Structured Streaming job built on BigDataProcess. It supplies the
 * configuration component name and the job config and component categories for this job type, and
 * lazily creates one StructuredStreamDataProcess, which it keeps in the inherited
 * generatingProcess field. When building node containers, it hands Structured Streaming joblet
 * nodes to an optional registered service and wraps other nodes in a plain NodeContainer.
 */
package org.talend.repository.spark.editor;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.properties.Property;
import org.talend.core.ui.IStructuredStrJobletProviderService;
import org.talend.designer.bigdata.common.BigDataProcess;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;

public class StructuredStreamProcess extends BigDataProcess {

    /**
     * Matches the configuration component name that StructuredStreamDataProcess reports.
     */
    private static final String CONFIGURATION_COMPONENT_NAME = "tSparkConfiguration"; //$NON-NLS-1$

    public StructuredStreamProcess(Property property) {
        super(property);
    }

    public String getConfigurationComponentName() {
        return CONFIGURATION_COMPONENT_NAME;
    }

    @Override
    public EComponentCategory getComponentCategory() {
        return EComponentCategory.STRUCTURED_STREAM_JOB_CONFIG;
    }

    @Override
    public ComponentCategory getComponentCategoryProvider() {
        return ComponentCategory.CATEGORY_4_STRUCTUREDSTREAM;
    }

    @Override
    public StructuredStreamDataProcess getOrCreateDataProcess() {
        // Created on the first call and reused after that; the cast assumes nothing else was
        // stored in generatingProcess.
        if (generatingProcess == null) {
            generatingProcess = new StructuredStreamDataProcess(this);
        }
        return (StructuredStreamDataProcess) generatingProcess;
    }

    @Override
    public NodeContainer loadNodeContainer(Node node, boolean isJunitContainer) {
        // Falls back to a plain NodeContainer when the service is unregistered, getService returns
        // null, or the node is not a Structured Streaming joblet; isJunitContainer is not used.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IStructuredStrJobletProviderService.class)) {
            IStructuredStrJobletProviderService sparkJobletService = (IStructuredStrJobletProviderService) GlobalServiceRegister
                    .getDefault().getService(IStructuredStrJobletProviderService.class);
            if (sparkJobletService != null) {
                if (sparkJobletService.isStructuredStrJobletComponent(node)) {
                    // Casting through Object compiles whatever the declared return type is, and
                    // fails with ClassCastException at run time if the result is not a
                    // NodeContainer.
                    return (NodeContainer) (Object) sparkJobletService.createStructuredStrJobletContainer(node);
                }
            }
        }
        return new NodeContainer(node);
    }
}
