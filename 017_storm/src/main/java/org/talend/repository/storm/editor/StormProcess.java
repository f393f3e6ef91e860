/*
 * Job model of a Storm job. It names tStormConfiguration as its configuration component and uses
 * the Storm categories for parameters and palette. It lazily builds a data process that, on each
 * build, converts only the active subjob start nodes into data nodes and then creates record
 * structs for the connections that result.
 */
package org.talend.repository.storm.editor;

import java.util.List;

import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Property;
import org.talend.designer.bigdata.common.BigDataDataProcess;
import org.talend.designer.bigdata.common.BigDataProcess;
import org.talend.designer.bigdata.common.DataNodeTranformer;

/**
 * Job model of a Storm streaming job, configured by tStormConfiguration; its code-generation graph holds the
 * active subjobs as they are.
 */
public class StormProcess extends BigDataProcess {

    /**
     * Shared by the job model and its data process, so both name the same configuration component.
     */
    private static final String CONFIGURATION_COMPONENT_NAME = "tStormConfiguration"; //$NON-NLS-1$

    public StormProcess(Property property) {
        super(property);
    }

    @Override
    public String getConfigurationComponentName() {
        return CONFIGURATION_COMPONENT_NAME;
    }

    @Override
    public EComponentCategory getComponentCategory() {
        return EComponentCategory.STORM_JOB_CONFIG;
    }

    @Override
    public ComponentCategory getComponentCategoryProvider() {
        return ComponentCategory.CATEGORY_4_STORM;
    }

    @Override
    public BigDataDataProcess getOrCreateDataProcess() {
        // The data process is created on the first request and kept in generatingProcess; later
        // calls return that same instance.
        if (generatingProcess == null) {
            generatingProcess = new StormDataProcess(this);
        }
        return (BigDataDataProcess) generatingProcess;
    }

    private static class StormDataProcess extends BigDataDataProcess {

        StormDataProcess(StormProcess process) {
            this.process = process;
        }

        @Override
        public void buildFromGraphicalProcess(List<INode> graphicalNodeList) {
            // Runs first on every build, before the transformer is created from buildCheckMap and
            // getNodeList.
            initialize();
            DataNodeTranformer transformer = new DataNodeTranformer(buildCheckMap, getNodeList());
            // The build works on a copy of the graphical list, not on the editor's own list.
            for (INode node : buildCopyOfGraphicalNodeList(graphicalNodeList)) {
                // Each subjob is entered from its start node, and deactivated starts are skipped:
                // of three subjobs with one deactivated, two are transformed.
                if (node.isSubProcessStart() && node.isActivate()) {
                    transformer.transform(node);
                }
            }
            // Runs after every subjob has been transformed, so the record structs cover all of the
            // resulting connections.
            buildRecordStructsForConnections(dataNodeList);
        }

        @Override
        protected String getConfigurationComponentName() {
            return CONFIGURATION_COMPONENT_NAME;
        }

        /**
         * The data process reports the same category pair as the job model.
         */
        @Override
        protected EComponentCategory getComponentCategory() {
            return EComponentCategory.STORM_JOB_CONFIG;
        }

        @Override
        protected ComponentCategory getComponentCategoryProvider() {
            return ComponentCategory.CATEGORY_4_STORM;
        }
    }
}
