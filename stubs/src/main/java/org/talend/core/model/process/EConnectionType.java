// Stand-in for the host's connection types. Category bits: 1 = trigger (runs the next subjob),
// 2 = data flow, 1024 = a flow that merges or joins rows into its target.
package org.talend.core.model.process;

public enum EConnectionType {

    FLOW_MAIN("FLOW", 2), //$NON-NLS-1$
    FLOW_REF("FLOW_REF", 2 | 1024), //$NON-NLS-1$
    FLOW_MERGE("FLOW_MERGE", 2 | 1024), //$NON-NLS-1$
    ON_SUBJOB_OK("SUBJOB_OK", 1), //$NON-NLS-1$
    ON_SUBJOB_ERROR("SUBJOB_ERROR", 1); //$NON-NLS-1$

    private final String name;

    private final int categories;

    EConnectionType(String name, int categories) {
        this.name = name;
        this.categories = categories;
    }

    public String getName() {
        return name;
    }

    public boolean hasConnectionCategory(int category) {
        return (categories & category) != 0;
    }
}
