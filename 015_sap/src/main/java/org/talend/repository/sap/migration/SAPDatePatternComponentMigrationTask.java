/*
 * Fills in missing date patterns on the schema columns of SAP components inside a job. Nodes that
 * use a repository schema are skipped. Nodes whose component name starts with one of five tSAP
 * prefixes have each column's source type mapped through SAPDatePattern.getDataPattern. A column
 * whose pattern is null or blank receives the quoted result. The job is saved once if any column
 * changed, and the task then returns SUCCESS_NO_ALERT.
 */
package org.talend.repository.sap.migration;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.CorePlugin;
import org.talend.core.model.migration.AbstractJobMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.designer.core.generic.utils.ParameterUtilTool;
import org.talend.designer.core.model.utils.emf.talendfile.ColumnType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.migration.IMigrationTask;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.sap.ui.wizards.function.SAPDatePattern;

/**
 * 
 * SAP Date Pattern component migration task.
 * 
 */
public class SAPDatePatternComponentMigrationTask extends AbstractJobMigrationTask {

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.core.model.general.AbstractMigrationTask#execute()
     */
    @Override
    public ExecutionResult execute(Item item) {
        IProxyRepositoryFactory factory = CorePlugin.getDefault().getRepositoryService().getProxyRepositoryFactory();
        ProcessType processType = getProcessType(item);
        boolean modified = false;
        if (processType != null) {
            for (Object obj : processType.getNode()) {
                NodeType nodeType = (NodeType) obj;
                String schemaType = ParameterUtilTool.getParameterValue(nodeType, "SCHEMA:SCHEMA_TYPE"); //$NON-NLS-1$
                // A node with no schema type parameter gives a value that is not "REPOSITORY", so
                // that node is still processed.
                if ("REPOSITORY".equals(schemaType)) { //$NON-NLS-1$
                    // If repository schema is used, don't process.
                    continue;
                }
                String componentName = nodeType.getComponentName();
                if (componentName != null) {
                    // The prefixes are matched with startsWith, so any component whose name begins
                    // with, for example, "tSAPInfo" is included.
                    if (componentName.startsWith("tSAPBapi") //$NON-NLS-1$
                            || componentName.startsWith("tSAPTableInput") //$NON-NLS-1$
                            || componentName.startsWith("tSAPInfo") //$NON-NLS-1$
                            || componentName.startsWith("tSAPDataSourceOutput") //$NON-NLS-1$
                            || componentName.startsWith("tSAPDSO")) { //$NON-NLS-1$

                        // Modify pattern for SAP data
                        List metadatas = nodeType.getMetadata();
                        for (Object mObj : metadatas) {
                            // Entries of the raw metadata and column lists that are not of the
                            // expected EMF types are ignored.
                            if (mObj instanceof MetadataType) {
                                MetadataType metadata = (MetadataType) mObj;
                                List columns = metadata.getColumn();
                                for (Object cObj : columns) {
                                    if (cObj instanceof ColumnType) {
                                        ColumnType column = (ColumnType) cObj;
                                        // A null result means the source type has no date pattern,
                                        // and the column is left alone.
                                        String dataPattern = SAPDatePattern.getDataPattern(column.getSourceType());
                                        // A non-blank pattern already set on the column is kept,
                                        // so running the task again changes nothing.
                                        if (dataPattern != null && (column.getPattern() == null
                                                || column.getPattern().trim().equals(""))) {
                                            // The pattern is stored wrapped in quotes by
                                            // TalendTextUtils.addQuotes.
                                            column.setPattern(TalendTextUtils.addQuotes(dataPattern));
                                            modified = true;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        try {
            if (modified) {
                factory.save(item, new boolean[] { true });
                return ExecutionResult.SUCCESS_NO_ALERT;
            }
            return ExecutionResult.NOTHING_TO_DO;
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return ExecutionResult.FAILURE;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.core.model.general.AbstractMigrationTask#getOrder()
     */
    @Override
    public Date getOrder() {
        // The month argument is zero-based, so 7 is the eighth month; this is the same instant
        // used by the item-level date pattern task.
        GregorianCalendar gc = new GregorianCalendar(2015, 7, 10, 0, 0, 0);
        return gc.getTime();
    }
}
