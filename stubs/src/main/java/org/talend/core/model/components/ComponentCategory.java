// Stand-in for the host's component categories: one per job framework, named by the component type they hold.
package org.talend.core.model.components;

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
}
