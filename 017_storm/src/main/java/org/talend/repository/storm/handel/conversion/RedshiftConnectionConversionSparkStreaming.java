/*
 * Runs the shared Redshift conversion on an item that becomes a Spark Streaming job. It builds a
 * streaming process from the target item's property and passes it on with both items.
 */
package org.talend.repository.storm.handel.conversion;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.bigdata.common.BigDataProcess;
import org.talend.designer.bigdata.conversion.ConvertProcessComponentMigration;
import org.talend.designer.bigdata.conversion.RedshiftComponentConversion;
import org.talend.repository.spark.editor.SparkStreamingProcess;

public class RedshiftConnectionConversionSparkStreaming implements ConvertProcessComponentMigration {

    @Override
    public void migrateComponent(String sourceJobFramework, String targetJobFramework, Item sourceItem, Item targetItem) {
        // Fires only when no source framework is given; a "Spark Streaming" target with a non-null
        // source framework is ignored.
        if (sourceJobFramework == null && "Spark Streaming".equals(targetJobFramework)) { //$NON-NLS-1$
            ProcessItem newProcessItem = (ProcessItem) targetItem;
            BigDataProcess sparkProcess = new SparkStreamingProcess(newProcessItem.getProperty());
            RedshiftComponentConversion.convert(sparkProcess, sourceItem, targetItem);
        }
    }

}
