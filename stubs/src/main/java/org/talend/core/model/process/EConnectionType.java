// Stand-in for the host's connection types. Category bits: 1 = trigger (runs the next subjob),
// 2 = data flow, 32 = a link that carries data (rows or, for TABLE, a table of an ELT job), 1024 = a flow that
// merges or joins rows into its target.
package org.talend.core.model.process;

public enum EConnectionType {

    FLOW_MAIN("FLOW", 2 | 32), //$NON-NLS-1$
    FLOW_REF("FLOW_REF", 2 | 32 | 1024), //$NON-NLS-1$
    FLOW_MERGE("FLOW_MERGE", 2 | 32 | 1024), //$NON-NLS-1$
    ON_SUBJOB_OK("SUBJOB_OK", 1), //$NON-NLS-1$
    ON_SUBJOB_ERROR("SUBJOB_ERROR", 1), //$NON-NLS-1$
    TABLE("TABLE", 0); //$NON-NLS-1$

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

    /** The name of the link in menus, e.g. "Main" for FLOW_MAIN. */
    public String getDefaultMenuName() {
        switch (this) {
        case FLOW_MAIN:
            return "Main"; //$NON-NLS-1$
        case FLOW_REF:
            return "Lookup"; //$NON-NLS-1$
        case FLOW_MERGE:
            return "Merge"; //$NON-NLS-1$
        case ON_SUBJOB_OK:
            return "OnSubjobOk"; //$NON-NLS-1$
        case ON_SUBJOB_ERROR:
            return "OnSubjobError"; //$NON-NLS-1$
        default:
            return "Table"; //$NON-NLS-1$
        }
    }

    /** The number a stored job keeps for the type (the lineStyle of a stored connection). */
    public int getId() {
        return ordinal();
    }

    /** The type of a stored connection's lineStyle, or FLOW_MAIN for an unknown number. */
    public static EConnectionType getTypeFromId(int id) {
        return id >= 0 && id < values().length ? values()[id] : FLOW_MAIN;
    }
}
