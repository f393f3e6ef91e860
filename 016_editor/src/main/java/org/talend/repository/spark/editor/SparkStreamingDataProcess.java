/*
 * Reuses the whole Spark data-process build, but the streaming category makes lookup connections
 * skip hidden-map treatment.
 */
package org.talend.repository.spark.editor;

import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.process.IProcess;

public class SparkStreamingDataProcess extends SparkDataProcess {

    public SparkStreamingDataProcess(IProcess process) {
        super(process);
    }
    
    @Override
    protected ComponentCategory getComponentCategoryProvider() {
        return ComponentCategory.CATEGORY_4_SPARKSTREAMING;
    }

}
