/*
 * Models a Spark Streaming job in the editor on top of SparkProcess. It reports the Spark
 * Streaming component category and lazily creates one SparkStreamingDataProcess, which it keeps in
 * the inherited generatingProcess field. When the batch size or duration parameters are set on a
 * job that already has graphical nodes, it fires an UPDATE_SUBJOB_DATA structure change. When
 * building node containers, it hands Spark Streaming joblet nodes to an optional registered
 * service and wraps other nodes in a plain NodeContainer.
 */
package org.talend.repository.spark.editor;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.properties.Property;
import org.talend.core.ui.ISparkStreamingJobletProviderService;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;

public class SparkStreamingProcess extends SparkProcess {

    /**
     * Event name that setPropertyValue passes to fireStructureChange when one of the three
     * streaming timing parameters changes.
     */
    public static final String UPDATE_SUBJOB_DATA = "UPDATE_SUBJOB_DATA"; //$NON-NLS-1$

    public SparkStreamingProcess(Property property) {
        super(property);
    }

    @Override
    public ComponentCategory getComponentCategoryProvider() {
        return ComponentCategory.CATEGORY_4_SPARKSTREAMING;
    }

    @Override
    public SparkStreamingDataProcess getOrCreateDataProcess() {
        // The data process is built on the first call and reused after that; the cast on the
        // return assumes nothing but a SparkStreamingDataProcess was ever stored in
        // generatingProcess.
        if (generatingProcess == null) {
            generatingProcess = new SparkStreamingDataProcess(this);
        }
        return (SparkStreamingDataProcess) generatingProcess;
    }

    @Override
    public void setPropertyValue(String id, Object value) {
        super.setPropertyValue(id, value);
        // The superclass stores the value first in every case. The event is skipped while the job
        // has no graphical nodes, and ids other than these three only update the value.
        if (!getGraphicalNodes().isEmpty()) {
            if (id.equals(EParameterName.STREAMING_BATCH_SIZE.getName())
                    || id.equals(EParameterName.DEFINE_DURATION.getName())
                    || id.equals(EParameterName.STREAMING_DURATION.getName())) {
                fireStructureChange(UPDATE_SUBJOB_DATA, this);
            }
        }
    }

    @Override
    public NodeContainer loadNodeContainer(Node node, boolean isJunitContainer) {
        // The service is optional. If it is not registered, getService returns null, or the node
        // is not a Spark Streaming joblet component, the node gets a plain NodeContainer;
        // isJunitContainer plays no part either way.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ISparkStreamingJobletProviderService.class)) {
            ISparkStreamingJobletProviderService sparkJobletService = (ISparkStreamingJobletProviderService) GlobalServiceRegister
                    .getDefault().getService(ISparkStreamingJobletProviderService.class);
            if (sparkJobletService != null) {
                if (sparkJobletService.isSparkStreamingJobletComponent(node)) {
                    // Casting through Object compiles whatever the service's declared return type
                    // is, and fails with ClassCastException at run time if the returned object is
                    // not a NodeContainer.
                    return (NodeContainer) (Object) sparkJobletService.createSparkStreamingJobletContainer(node);
                }
            }
        }
        return new NodeContainer(node);
    }
}
