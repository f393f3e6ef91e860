/*
 * Components handler that selects the Structured Streaming component category and inherits the
 * rest of its behaviour from BigDataComponentsHandler.
 */
package org.talend.repository.spark.editor;

import org.talend.core.model.components.ComponentCategory;
import org.talend.designer.bigdata.common.BigDataComponentsHandler;

public class StructuredStreamComponentsHandler extends BigDataComponentsHandler {

    @Override
    public ComponentCategory extractComponentsCategory() {
        return ComponentCategory.CATEGORY_4_STRUCTUREDSTREAM;
    }

}
