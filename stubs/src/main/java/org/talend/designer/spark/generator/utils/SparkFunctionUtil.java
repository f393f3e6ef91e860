// Stand-in for the host's Spark code-generation helpers.
package org.talend.designer.spark.generator.utils;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.process.IConnection;

public final class SparkFunctionUtil {

    private SparkFunctionUtil() {
    }

    /** A Dataset row stores dates as timestamps, so a schema with a date column needs a type conversion. */
    public static boolean doNeedTypeConversionForDataset(IConnection connection) {
        if (connection.getMetadataTable() == null) {
            return false;
        }
        for (IMetadataColumn column : connection.getMetadataTable().getListColumns()) {
            if ("id_Date".equals(column.getTalendType())) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }
}
