/*
 * Sets the category of every BW advanced data store object in an SAP connection item to "Input"
 * and saves the item when at least one object exists. Items of other types, and connections with
 * no such objects, give NOTHING_TO_DO.
 */
package org.talend.repository.sap.migration;

import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.emf.common.util.EList;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.CorePlugin;
import org.talend.core.model.metadata.builder.connection.SAPBWTable;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.migration.AbstractItemMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.migration.IMigrationTask;
import org.talend.repository.model.IProxyRepositoryFactory;

/**
 * 
 * Sets the category of the BW advanced data store objects to "Input".
 */
public class SAPADSOCategoryMigrationTask extends AbstractItemMigrationTask {

    /*
     * (non-Jsdoc)
     * 
     * @see org.talend.core.model.migration.AbstractItemMigrationTask#execute(org.talend.core .model.properties.Item)
     */
    @Override
    public ExecutionResult execute(Item item) {
        IProxyRepositoryFactory factory = CorePlugin.getDefault().getRepositoryService().getProxyRepositoryFactory();
        boolean changed = false;
        if (item instanceof SAPConnectionItem) {
            SAPConnectionItem sapItem = (SAPConnectionItem) item;
            SAPConnection sapConnection = (SAPConnection) sapItem.getConnection();

            EList<SAPBWTable> advancedDataStoreObjects = sapConnection.getBWAdvancedDataStoreObjects();
            for (SAPBWTable bwTable : advancedDataStoreObjects) {
                // The category is overwritten without checking it, so an object that is already
                // "Input" still counts as a change and triggers a save.
                bwTable.setCategory("Input");
                changed = true;
            }
        }

        // Any exception from the save is passed to ExceptionHandler and reported as FAILURE
        // instead of being thrown.
        try {
            if (changed) {
                factory.save(item, new boolean[] { true });
                return ExecutionResult.SUCCESS_WITH_ALERT;
            }
            return ExecutionResult.NOTHING_TO_DO;
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return ExecutionResult.FAILURE;
        }
    }

    @Override
    public Date getOrder() {
        // The month argument is zero-based, so 3 is the fourth month of the year.
        GregorianCalendar gc = new GregorianCalendar(2022, 3, 24, 15, 0, 0);
        return gc.getTime(); // 2022-04-24 15:00:00
    }

}
