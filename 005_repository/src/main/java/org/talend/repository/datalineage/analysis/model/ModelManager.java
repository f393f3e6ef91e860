/*
 * Decides how lineage nodes appear in the tree. Context-reference and schema nodes are shown
 * collapsed whenever they can be expanded. A node can be expanded when it has children, or, for a
 * schema node analysed as a whole table, when it has columns.
 */
package org.talend.repository.datalineage.analysis.model;

import java.util.HashSet;
import java.util.Set;

import org.talend.repository.model.datalineage.DataElement;
import org.talend.repository.model.datalineage.ReferenceContextDataElement;
import org.talend.repository.model.datalineage.SchemaDataElement;

public final class ModelManager {
    
    /**
     * Builds a new set on each call. isForceCollapse() only iterates over it.
     */
    private static Set<Class<? extends DataElement>> getCollapseModel() {
        Set<Class<? extends DataElement>> classes = new HashSet<Class<? extends DataElement>>();
        classes.add(ReferenceContextDataElement.class);
        classes.add(SchemaDataElement.class);
        return classes;
    }

    public static boolean isForceCollapse(DataElement model) {
        if (model != null) {
            for (Class<? extends DataElement> clazz : getCollapseModel()) {
                if (clazz.isInstance(model)) {
                    if (!isEnableExpand(model)) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A schema node with no children stays closed in column-level analysis, even if it has
     * columns. A whole-table analysis with, say, three columns can be expanded. A null node cannot
     * be expanded.
     */
    public static boolean isEnableExpand(DataElement model) {
        if (model != null) {
            if (!model.getChildren().isEmpty()) {
                return true;
            } else {
                if (model instanceof SchemaDataElement) {
                    SchemaDataElement schemaDataElement = (SchemaDataElement) model;
                    if (schemaDataElement.isAnalysisColumn()) {
                        return false;
                    }
                    if (!schemaDataElement.getColumns().isEmpty()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
