/*
 * Converts Hive components when a job is moved from the Spark framework to one of the two
 * streaming frameworks. In both cases a process of the target kind is built from the target item's
 * property, and the shared Hive converter is run with the source and target items. Any other
 * framework pair is left unchanged.
 */
package org.talend.repository.streaming.handel.conversion;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.bigdata.common.BigDataProcess;
import org.talend.designer.bigdata.conversion.ConvertProcessComponentMigration;
import org.talend.designer.bigdata.conversion.HiveComponentSparkToSparkStreamingConversion;
import org.talend.repository.spark.editor.SparkStreamingProcess;
import org.talend.repository.spark.editor.StructuredStreamProcess;

public class HiveOutputConversionSparkStreaming implements ConvertProcessComponentMigration {

    @Override
    public void migrateComponent(String currentFramework, String targetFramework, Item item, Item targetItem) {
        // Both framework strings must match exactly. For example, moving from "Spark" to "Spark
        // Streaming" converts, but moving from "Spark Streaming" to "Spark" does nothing.
        if ("Spark".equals(currentFramework) //$NON-NLS-1$
                && "Spark Streaming".equals(targetFramework)) { //$NON-NLS-1$
            // The target item must be a ProcessItem; any other item type fails this cast.
            ProcessItem newProcessItem = (ProcessItem) targetItem;
            BigDataProcess sparkProcess = new SparkStreamingProcess(newProcessItem.getProperty());
            HiveComponentSparkToSparkStreamingConversion.convert(sparkProcess, item, targetItem);
        } else if ("Spark".equals(currentFramework) //$NON-NLS-1$
                && "Spark Structured Streaming".equals(targetFramework)) { //$NON-NLS-1$
            ProcessItem newProcessItem = (ProcessItem) targetItem;
            // Only the process class differs from the branch above; the converter and its
            // arguments are the same.
            BigDataProcess sparkProcess = new StructuredStreamProcess(newProcessItem.getProperty());
            HiveComponentSparkToSparkStreamingConversion.convert(sparkProcess, item, targetItem);
        }
    }
}
