/*
 * Converts Hive components when a Spark job becomes a Spark Streaming job. The one method checks
 * both framework names and, on a match, wraps the target item's property in a streaming process.
 * It then hands that process and both items to the shared Hive conversion.
 */
package org.talend.repository.storm.handel.conversion;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.bigdata.common.BigDataProcess;
import org.talend.designer.bigdata.conversion.ConvertProcessComponentMigration;
import org.talend.designer.bigdata.conversion.HiveComponentSparkToSparkStreamingConversion;
import org.talend.repository.spark.editor.SparkStreamingProcess;

public class HiveOutputConversionSparkStreaming implements ConvertProcessComponentMigration {

    @Override
    public void migrateComponent(String sourceJobFramework, String targetJobFramework, Item sourceItem, Item targetItem) {
        // Both names must match exactly, and the constant-first equals makes a null name simply
        // fail the test; any other pair leaves the target untouched.
        if ("Spark".equals(sourceJobFramework) //$NON-NLS-1$
                && "Spark Streaming".equals(targetJobFramework)) { //$NON-NLS-1$
            // The cast assumes the target is a process item; any other item type throws
            // ClassCastException here.
            ProcessItem newProcessItem = (ProcessItem) targetItem;
            BigDataProcess sparkProcess = new SparkStreamingProcess(newProcessItem.getProperty());
            HiveComponentSparkToSparkStreamingConversion.convert(sparkProcess, sourceItem, targetItem);
        }
    }
}
