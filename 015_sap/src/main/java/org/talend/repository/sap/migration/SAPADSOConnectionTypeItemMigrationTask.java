/*
 * For SAP connection items, sets the "adsoConnectionType" tagged value to "HANA_JDBC" when it is
 * blank but a "db.host" tagged value is present, then saves the item. A connection that already
 * has a type, or has no host, is left untouched and gives NOTHING_TO_DO. Exceptions from the save
 * are passed to ExceptionHandler and give FAILURE.
 */
package org.talend.repository.sap.migration;

import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.CorePlugin;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.core.model.migration.AbstractItemMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.cwm.helper.TaggedValueHelper;
import org.talend.migration.IMigrationTask;
import org.talend.repository.model.IProxyRepositoryFactory;

/**
 * 
 * Sets the ADSO connection type to HANA JDBC for SAP connections that have a database host but no connection type.
 */
public class SAPADSOConnectionTypeItemMigrationTask extends AbstractItemMigrationTask {

    /*
     * (non-Jsdoc)
     * @see
     * org.talend.core.model.migration.AbstractItemMigrationTask#execute(org.talend.core.model.properties.Item)
     */
    @Override
    public ExecutionResult execute(Item item) {
        IProxyRepositoryFactory factory = CorePlugin.getDefault().getRepositoryService().getProxyRepositoryFactory();
        boolean changed = false;
        if (item instanceof SAPConnectionItem) {
            SAPConnectionItem sapItem = (SAPConnectionItem) item;
            SAPConnection sapConnection = (SAPConnection) sapItem.getConnection();

            String connectionType = TaggedValueHelper.getValueString("adsoConnectionType", sapConnection);

            // StringUtils.isBlank treats a null, empty or whitespace-only value as unset, so any
            // of these counts as a missing type.
            if (StringUtils.isBlank(connectionType)) {
                String dbHost = TaggedValueHelper.getValueString("db.host", sapConnection);
                // Without a database host the type stays unset, and changed remains false.
                if (StringUtils.isNotBlank(dbHost)) {
                    TaggedValueHelper.setTaggedValue(sapConnection, "adsoConnectionType", "HANA_JDBC");
                    changed = true;
                }
            }
        }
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
        // The month argument is zero-based, so 11 is the twelfth month of the year.
        GregorianCalendar gc = new GregorianCalendar(2021, 11, 25, 15, 0, 0);
        return gc.getTime(); // 2021-12-25 15:00:00
    }

}
