/*
 * Converts Redshift components for jobs that have no current framework and are moving to a
 * streaming framework. A process of the target kind is built from the target item's property and
 * passed, with both items, to the shared Redshift converter. Any other combination is left
 * unchanged.
 */
package org.talend.repository.streaming.handel.conversion;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.bigdata.common.BigDataProcess;
import org.talend.designer.bigdata.conversion.ConvertProcessComponentMigration;
import org.talend.designer.bigdata.conversion.RedshiftComponentConversion;
import org.talend.repository.spark.editor.SparkStreamingProcess;
import org.talend.repository.spark.editor.StructuredStreamProcess;

public class RedshiftConnectionConversionSparkStreaming implements ConvertProcessComponentMigration {

    @Override
    public void migrateComponent(String currentFramework, String targetFramework, Item item, Item targetItem) {
        // A non-null current framework, even one of the streaming names, skips conversion
        // entirely.
        if (currentFramework == null) {
            // The target must match exactly: "Spark Streaming" gives a SparkStreamingProcess,
            // "Spark Structured Streaming" gives a StructuredStreamProcess, and any other target
            // does nothing.
            if ("Spark Streaming".equals(targetFramework)) { //$NON-NLS-1$
                // The target item is cast to ProcessItem, so it must be one for the conversion to
                // run.
                ProcessItem newProcessItem = (ProcessItem) targetItem;
                BigDataProcess sparkProcess = new SparkStreamingProcess(newProcessItem.getProperty());
                RedshiftComponentConversion.convert(sparkProcess, item, targetItem);
            } else if ("Spark Structured Streaming".equals(targetFramework)) { //$NON-NLS-1$
                ProcessItem newProcessItem = (ProcessItem) targetItem;
                BigDataProcess sparkProcess = new StructuredStreamProcess(newProcessItem.getProperty());
                RedshiftComponentConversion.convert(sparkProcess, item, targetItem);
            }
        }
    }
}
