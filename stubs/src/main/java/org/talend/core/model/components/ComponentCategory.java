// Stand-in for the host's component categories: one per job framework, named by the component type they hold.
package org.talend.core.model.components;

import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;

public enum ComponentCategory {

    CATEGORY_4_DI("DI"), //$NON-NLS-1$
    CATEGORY_4_MAPREDUCE("MR"), //$NON-NLS-1$
    CATEGORY_4_STORM("STORM"), //$NON-NLS-1$
    CATEGORY_4_SPARK("SPARK"), //$NON-NLS-1$
    CATEGORY_4_SPARKSTREAMING("SPARKSTREAMING"), //$NON-NLS-1$
    CATEGORY_4_STRUCTUREDSTREAM("SPARKSTRUCTUREDSTREAMING"); //$NON-NLS-1$

    private final String name;

    ComponentCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The category whose name is the given component type, or null. */
    public static ComponentCategory getComponentCategoryFromName(String name) {
        for (ComponentCategory category : values()) {
            if (category.name.equals(name)) {
                return category;
            }
        }
        return null;
    }

    /**
     * The category of a job item: by its type (big-data batch and streaming jobs), then by its FRAMEWORK property;
     * standard jobs and other items are DI.
     */
    public static ComponentCategory getComponentCategoryFromItem(Item item) {
        ERepositoryObjectType type = ERepositoryObjectType.getItemType(item);
        Object framework = item.getProperty() == null ? null : item.getProperty().getAdditionalProperties().get("FRAMEWORK"); //$NON-NLS-1$
        if (ERepositoryObjectType.PROCESS_STORM.equals(type)) {
            if ("Storm".equals(framework)) { //$NON-NLS-1$
                return CATEGORY_4_STORM;
            }
            return "Spark Structured Streaming".equals(framework) ? CATEGORY_4_STRUCTUREDSTREAM : CATEGORY_4_SPARKSTREAMING; //$NON-NLS-1$
        }
        if (ERepositoryObjectType.PROCESS_MR.equals(type)) {
            return "MapReduce".equals(framework) ? CATEGORY_4_MAPREDUCE : CATEGORY_4_SPARK; //$NON-NLS-1$
        }
        return CATEGORY_4_DI;
    }
}
