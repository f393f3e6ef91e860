/*
 * Fills in missing date patterns on the columns stored in SAP connection items. It covers function
 * tables, plain tables, and the BW data sources, data store objects, info cubes and info objects.
 * execute resets the shared changed flag, passes each of these table groups to
 * setPatternToColumns, and saves the item once if any column was updated. setPatternToColumns maps
 * each column's source type through SAPDatePattern.getDataPattern and sets the quoted pattern
 * where the column has none.
 */
package org.talend.repository.sap.migration;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.CorePlugin;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.metadata.builder.connection.SAPFunctionUnit;
import org.talend.core.model.migration.AbstractItemMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.migration.IMigrationTask;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.sap.ui.util.MetaTableHelper;
import org.talend.repository.sap.ui.wizards.function.SAPDatePattern;

/**
 * 
 * SAP Date Pattern item migration task.
 * 
 */
public class SAPDatePatternItemMigrationTask extends AbstractItemMigrationTask {

    /**
     * Shared between execute and setPatternToColumns; setPatternToColumns sets it to true whenever
     * it fills a column.
     */
    private boolean changed;

    @Override
    public ExecutionResult execute(Item item) {
        IProxyRepositoryFactory factory = CorePlugin.getDefault().getRepositoryService().getProxyRepositoryFactory();
        // The reset matters because one task instance can run over many items. Without it, a
        // change made to an earlier item would also cause a later, unchanged item to be saved.
        changed = false;
        if (item instanceof SAPConnectionItem) {
            SAPConnectionItem sapItem = (SAPConnectionItem) item;
            SAPConnection sapConnection = (SAPConnection) sapItem.getConnection();

            // Function
            EList funtions = sapConnection.getFuntions();
            for (Object functionObj : funtions) {
                SAPFunctionUnit function = (SAPFunctionUnit) functionObj;
                List<MetadataTable> tables = function.getTables();
                setPatternToColumns(tables);
            }
            // Table
            List<MetadataTable> tables = MetaTableHelper.getTables(sapConnection);
            setPatternToColumns(tables);

            // BW Data sources
            setPatternToColumns(sapConnection.getBWDataSources());

            // BW Data store objects
            setPatternToColumns(sapConnection.getBWDataStoreObjects());

            // BW info cubes
            setPatternToColumns(sapConnection.getBWInfoCubes());

            // BW info objects
            setPatternToColumns(sapConnection.getBWInfoObjects());
        }
        try {
            if (changed) {
                factory.save(item, new boolean[] { true });
                return ExecutionResult.SUCCESS_NO_ALERT;
            }
            return ExecutionResult.NOTHING_TO_DO;
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return ExecutionResult.FAILURE;
        }
    }

    /**
     * The cast is unchecked because the list of columns is typed as MetadataColumn elements
     * without a compile-time check.
     */
    @SuppressWarnings("unchecked")
    private void setPatternToColumns(List<? extends MetadataTable> metadataTables) {
        // A null group, such as an absent BW collection, is skipped rather than iterated.
        if (metadataTables != null) {
            for (MetadataTable metadataTable : metadataTables) {
                List<MetadataColumn> columns = metadataTable.getColumns();
                for (MetadataColumn column : columns) {
                    String dataPattern = SAPDatePattern.getDataPattern(column.getSourceType());
                    // As in the component task, a column gets a pattern only when its source type
                    // maps to one and its own pattern is null or blank; existing patterns are
                    // kept.
                    if (dataPattern != null
                            && (column.getPattern() == null || column.getPattern().trim().equals(""))) { //$NON-NLS-1$
                        column.setPattern(TalendTextUtils.addQuotes(dataPattern));
                        changed = true;
                    }
                }
            }
        }
    }

    @Override
    public Date getOrder() {
        // The month argument is zero-based, so 7 is the eighth month; this is the same instant
        // used by the component-level date pattern task.
        GregorianCalendar gc = new GregorianCalendar(2015, 7, 10, 0, 0, 0);
        return gc.getTime();
    }

}
