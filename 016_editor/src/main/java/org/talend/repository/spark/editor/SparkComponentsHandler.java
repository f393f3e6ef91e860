/*
 * Binds the shared big-data components handler to the Spark batch category, which its category
 * extractor returns.
 */
package org.talend.repository.spark.editor;

import org.talend.core.model.components.ComponentCategory;
import org.talend.designer.bigdata.common.BigDataComponentsHandler;

public class SparkComponentsHandler extends BigDataComponentsHandler {

    @Override
    public ComponentCategory extractComponentsCategory() {
        return ComponentCategory.CATEGORY_4_SPARK;
    }

}
