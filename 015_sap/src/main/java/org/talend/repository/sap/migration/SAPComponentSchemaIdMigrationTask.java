/*
 * Rewrites the repository schema references of tSAP components in a job so that they also name the
 * SAP function that owns the table. For each matching node, a "SCHEMA:REPOSITORY_SCHEMA_TYPE"
 * value of the form "connectionId - tableLabel" is split into its two parts. The latest version of
 * that SAP connection is loaded, and its functions are searched for the first one holding a table
 * with that label. On a match the value is replaced with the function label, the OUTPUT schema
 * type and the table label. The job is saved once, after all nodes are processed.
 */
package org.talend.repository.sap.migration;

import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.emf.common.util.EList;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.CorePlugin;
import org.talend.core.model.components.ComponentUtilities;
import org.talend.core.model.metadata.MetadataSchemaType;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.migration.AbstractJobMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.migration.IMigrationTask;
import org.talend.repository.model.IProxyRepositoryFactory;

public class SAPComponentSchemaIdMigrationTask extends AbstractJobMigrationTask {

    @Override
    public Date getOrder() {
        // The month argument is zero-based, so 9 is the tenth month of the year.
        GregorianCalendar gc = new GregorianCalendar(2014, 9, 22, 16, 20, 0);
        return gc.getTime();
    }

    @Override
    public ExecutionResult execute(Item item) {
        IProxyRepositoryFactory factory = CorePlugin.getDefault().getRepositoryService().getProxyRepositoryFactory();
        // A null process type leaves modified false, and the task then returns SUCCESS_NO_ALERT.
        ProcessType processType = getProcessType(item);
        boolean modified = false;
        if (processType != null) {
            for (Object obj : processType.getNode()) {
                NodeType nodeType = (NodeType) obj;
                String componentName = nodeType.getComponentName();
                if (componentName != null && componentName.startsWith("tSAP")) { //$NON-NLS-1$
                    ElementParameterType schemaType = ComponentUtilities.getNodeProperty(nodeType,
                            "SCHEMA:REPOSITORY_SCHEMA_TYPE"); //$NON-NLS-1$
                    if (schemaType != null) {
                        String value = schemaType.getValue();
                        // Only values with exactly one " - " separator are rewritten; for example,
                        // "id1 - MARA" splits into "id1" and "MARA". A value that was already
                        // rewritten also splits in two, but its second part includes the function
                        // and OUTPUT segments, so it matches only a table carrying that whole
                        // label.
                        if (value != null && value.split(" - ").length == 2) { //$NON-NLS-1$
                            String[] split = value.split(" - "); //$NON-NLS-1$
                            String connectionID = split[0];
                            String tableLable = split[1];
                            String functionLabel = null;
                            SAPConnection sapConnection = null;
                            try {
                                // The connection is looked up again for every node, even when
                                // several nodes share one connection id.
                                IRepositoryViewObject object = factory.getLastVersion(connectionID);
                                if (object != null) {
                                    Item item2 = object.getProperty().getItem();
                                    if (item2 instanceof SAPConnectionItem) {
                                        sapConnection = (SAPConnection) ((SAPConnectionItem) item2).getConnection();
                                    }
                                }
                            } catch (PersistenceException e) {
                                // A persistence error is treated like a missing connection: this
                                // node is skipped and the migration does not fail.
                                sapConnection = null;
                            }
                            if (sapConnection != null) {
                                EList funtions = sapConnection.getFuntions();
                                // Functions are searched in list order, and the first one that
                                // holds a table with the label is chosen.
                                for (Object functionObj : funtions) {
                                    SAPFunctionUnit function = (SAPFunctionUnit) functionObj;
                                    for (Object tableObj : function.getTables()) {
                                        MetadataTable table = (MetadataTable) tableObj;
                                        if (tableLable.equals(table.getLabel())) {
                                            functionLabel = function.getLabel();
                                            break;
                                        }
                                    }
                                    // Stops the outer loop as soon as the inner loop has found the
                                    // owning function.
                                    if (functionLabel != null) {
                                        break;
                                    }
                                }
                            }
                            if (functionLabel != null) {
                                // For example, "id1 - MARA" owned by function "FUNC_A" becomes
                                // "id1 - FUNC_A/OUTPUT/MARA".
                                String newId = connectionID + " - " + functionLabel + "/" + MetadataSchemaType.OUTPUT.name() //$NON-NLS-1$ //$NON-NLS-2$
                                        + "/" + tableLable; //$NON-NLS-1$
                                schemaType.setValue(newId);
                                modified = true;
                            }
                        }
                    }
                }
            }
        }
        try {
            if (modified) {
                factory.save(item, new boolean[] { true });
                return ExecutionResult.SUCCESS_WITH_ALERT;
            }
            // A job that did not change still returns SUCCESS_NO_ALERT, not NOTHING_TO_DO.
            return ExecutionResult.SUCCESS_NO_ALERT;
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return ExecutionResult.FAILURE;
        }
    }

}
